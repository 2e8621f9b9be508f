/*
 * Shows the shopping cart screen. Each time it resumes, it starts location, reloads the plant rows
 * and their pots from the local database, and asks the server for the delivery fee for the saved
 * region. Totals are always computed from database sums, not from the list shown. A delivery fee
 * is added only while the goods total is below a nonzero free-delivery threshold. The title button
 * zeroes the selected plants. Submit needs a network connection and a login, then passes the
 * selected plants and their pots to the order preview.
 */
package com.miviren.flower.activity.cart;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.activity.MainActivity;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.activity.order.OrderPreViewActivity;
import com.miviren.flower.adapter.ShoppingCartListAdapter;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.ExpressMoney;
import com.miviren.flower.bean.Flowerpot;
import com.miviren.flower.bean.OrderProductBean;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.callback.OrderCallback;
import com.miviren.flower.callback.onCheckedListener;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.protocol.NetworkStatus;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.SharedPreferencesUtil;
import com.miviren.flower.view.CustomAlertDialogBuilder;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 购物车，此页面显示购物车里面所有的商品
 */

public class ShoppingCartActivity extends BaseActivity implements OrderCallback,onCheckedListener,DialogInterface.OnClickListener{
	//商品集合
	private ArrayList<OrderProductBean> mOrderProductList = new ArrayList<OrderProductBean>();
	//是否全选
	private CheckBox checkAll;
	//购物车列表
	private ListView shoppingCartList;
	//提交布局
	private RelativeLayout submit_layout;
	//全选布局
	private RelativeLayout check_all_layout;
	//运费布局
	private RelativeLayout yunfei_layout;
	//商品布局
	private RelativeLayout shangpin_money_layout;
	//无商品默认布局
	private TextView shoppingCartNull;
	//总计
	private TextView totalMoneyTxt;
	//购物车商品适配器
	private ShoppingCartListAdapter mOrderAdapter;
	//商品价格总计
	private TextView shangPinMoney;
	//运费总计
	private TextView yunMoney;
	//运费
	public int yunfei=10;
	//免运费条件
	public int fullprice=150;
	//免运费条件展示
	private TextView fullPrice;
	//提示对话框
	private Dialog dialog;
	
	private FlowerApplication app;
	
	//定位对象
	private LocationClient mLocationClient;
	
	@Override
	public void initTitle() {
		// The right title button becomes a text "clear" button, handled in click.
		titleLeftBtn.setVisibility(View.GONE);
		titleText.setText(R.string.shop_cart_title);
		titleText.setVisibility(View.VISIBLE);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setBackgroundResource(R.color.transparent);
		titleRightBtn.setText(R.string.shop_cart_clear);
	}

	@Override
	public void initView() {
		// The all-select box starts checked. The no-network dialog is built once here and shown
		// again by click whenever the device is offline.
		setContentView(R.layout.activity_shopping_cart);
		app = FlowerApplication.getInstance();
		fullPrice = (TextView) findViewById(R.id.fullPrice);
		shoppingCartNull = (TextView) findViewById(R.id.shopping_cart_null);
		shoppingCartList = (ListView) findViewById(R.id.shopping_cart_list);
		totalMoneyTxt = (TextView) findViewById(R.id.order_preview_total_money);
		submit_layout = (RelativeLayout) findViewById(R.id.submit_layout);

		shangPinMoney =(TextView) findViewById(R.id.shangpin_money);
		yunMoney =(TextView) findViewById(R.id.yun_money);
		checkAll = (CheckBox) findViewById(R.id.shopping_cart_check_all);
		check_all_layout = (RelativeLayout) findViewById(R.id.check_all_layout);
		yunfei_layout = (RelativeLayout) findViewById(R.id.yunfei_layout);
		shangpin_money_layout = (RelativeLayout) findViewById(R.id.shangpin_money_layout);
		checkAll.setChecked(true);
		noNetDialog();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setTitle() {
		titleLayer = (RelativeLayout) findViewById(R.id.shopping_cart_title);
		// The base title handling runs only after titleLayer points at this layout's title bar.
		super.setTitle();
	}
	
	@Override
	public void initData(){
		// The fee, the threshold and the label are taken from the cached value here, until the
		// network reply arrives.
		ExpressMoney em = FlowerApplication.getInstance().getExpressMoney();
		if(em!=null){
			yunfei = em.getPrice();
			fullPrice.setText("满"+em.getFull()+"元免运费");
			fullprice = em.getFull();
		}
	}

	private void locationCity() {
		// Reuses the application's shared location client and registers this screen's handler on
		// the application. It runs on every onResume, so the client is configured and started
		// again each time.
		mLocationClient = app.mLocationClient;
		app.mLocHandler = myHandler;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	class MyHandler extends Handler {
		public static final int MSG_CITY = 1;
		public static final int MSG_ERROR = 2;

		@Override
		public void handleMessage(Message msg) {
			// Both the city and the error message are received but produce no action.
			switch(msg.what){
				case MSG_CITY:
			     	 break;
				case MSG_ERROR:
					break;
			}
		}
	}

	private MyHandler myHandler = new MyHandler();

	
	@Override
	protected void onResume() {
		// Local data and totals are shown first, using the cached fee. The async fee request then
		// recalculates when its reply arrives.
		super.onResume();
		locationCity();
		getData();
		getExpressMoney();
	}

	private void getData() {
		// 查询购物车中的绿植商品
		mOrderProductList = (ArrayList<OrderProductBean>) FlowerDBService.instance(this).queryFlower();
		if (mOrderProductList != null) {
			//查询到的花瓶
			ArrayList<OrderProductBean> pots = new ArrayList<OrderProductBean>();
			for(OrderProductBean product : mOrderProductList){
				// 根据绿植查询对应的花瓶
				ArrayList<OrderProductBean> queryFlowerPot = FlowerDBService.instance(ctx).queryFlowerPot(product.getId());
				LOG.d("根据绿植查询到的花瓶信息："+(queryFlowerPot==null?"null":queryFlowerPot.toString()));
				if(queryFlowerPot != null){
					pots.addAll(queryFlowerPot);
				}
			}
			if(!pots.isEmpty()){
				// Pots are appended after all plants, so the list holds plants first and then
				// pots.
				mOrderProductList.addAll(pots);
			}
			LOG.d("订单预览页查询到的商品：" + mOrderProductList.toString());
			if(mOrderProductList.size() > 0){
				setAdapter();
			}else{
				noData();
			}
		} else {
			noData();
		}
		// Runs on both the data and the empty path, so the fee labels are refreshed even for an
		// empty cart.
		calcTotalMoney();
	}
	
	/**
	 * 设置默认省市地区，并获取运费信息
	 */
	private void getExpressMoney(){
		// Each part of the region falls back in order: the saved delivery value, then the current
		// location value, then a fixed default.
		String province = SharedPreferencesUtil.getInstance(this).getString("express_province",SharedPreferencesUtil.getInstance(this).getString("current_province", "北京市"));
		String city = SharedPreferencesUtil.getInstance(this).getString("express_city",SharedPreferencesUtil.getInstance(this).getString("current_city", "北京市"));
		String district = SharedPreferencesUtil.getInstance(this).getString("express_district",SharedPreferencesUtil.getInstance(this).getString("current_district", "海淀区"));
		
		System.out.println("购物车运费城市:"+province+city+district);
		
		ProtocolService.getInstance(this).getExpressMoney(this,province,city,district,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("购物车运费:"+response);
				// optInt gives 0 for a missing key, so a reply with restype 0 but no "full" sets
				// the threshold to 0, and then no fee is ever charged.
				if(response!=null&&response.optInt("restype")==0){//成功
					ExpressMoney em = new ExpressMoney();
					em.setFull(response.optInt("full"));
					em.setPrice(response.optInt("price"));
					em.setSupport(response.optBoolean("support"));
					// Stored in the application, so initData on the next screen start begins with
					// this fee.
					FlowerApplication.getInstance().setExpressMoney(em);
					yunfei = em.getPrice();
					fullPrice.setText("满"+em.getFull()+"元免运费");
					fullprice = em.getFull();
					calcTotalMoney();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}
			
		},new OnCheckNetCallBack(){

			@Override
			public void checkNet(boolean isConnect) {
			}
			
		});
	}

	private void noData() {
		shoppingCartNull.setVisibility(View.VISIBLE);
		shoppingCartList.setVisibility(View.INVISIBLE);
		check_all_layout.setVisibility(View.INVISIBLE);
		submit_layout.setVisibility(View.INVISIBLE);
		shangpin_money_layout.setVisibility(View.INVISIBLE);
		yunfei_layout.setVisibility(View.INVISIBLE);
		// Only the empty path calls MainActivity.cartCountShow.
		MainActivity.cartCountShow(this);
	}

	@Override
	public void setListener() {
		titleRightBtn.setOnClickListener(this);
		Button submit = (Button) findViewById(R.id.order_preview_submit_btn);
		submit.setOnClickListener(this);
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// The adapter gets the same "1"/"0" string flags that isSelected returns.
					mOrderAdapter.checkAllProduct("1");
				}else{
					mOrderAdapter.checkAllProduct("0");
				}
			}
			
		});
	}

	private void noNetDialog() {
		dialog = new CustomAlertDialogBuilder(this).setTitle(
				getString(R.string.dialog_title)).setMessage(
				getString(R.string.no_net_connet)).setPositiveButton(
				getString(R.string.btn_ok), this).create();
	}

	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.order_preview_submit_btn:
			// The network is checked before the login. Offline users get the dialog even when they
			// are logged in.
			if (NetworkStatus.isNetWorking(this)) {
				if (isLogin()) {
					this.orderPreview();
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
			} else {
				dialog.show();
			}
			break;
		case R.id.title_right_btn:
			//根据状态删除花草和花瓶
			deleteSelectedProduct();
			// deleteSelectedProduct returns early on an empty cart without reaching getData, so
			// this call still refreshes the totals in that case.
			calcTotalMoney();
			break;
		}
	}
	
	/**
	 * 根据状态删除花草和花瓶
	 */
	private void deleteSelectedProduct(){
		// Every selected plant is deleted with its pots; pots are always stored as selected, so
		// they go only with their plant. Selection flags come from the stored rows, which the
		// list's taps write, not from the beans loaded before.
		mOrderProductList = (ArrayList<OrderProductBean>) FlowerDBService.instance(ctx).queryFlower();
		if(mOrderProductList == null || mOrderProductList.size() == 0){
			return;
		}
		for(OrderProductBean bean : mOrderProductList){
			// Only rows with typeid 1 are zeroed here. A quantity of 0 written through updateCount
			// is how a row leaves the cart.
			if(bean.getTypeid() == 1 && bean.isSelected().equals("1")){
				bean.setQuantity(0);
				FlowerDBService.instance(ctx).updateCount(bean);
			}
		}
		getData();
	}
	

	private void orderPreview() {
		// This re-reads the flower rows from the database; each selected flower goes with its pots.
		// Selection flags come from the stored rows, not from the displayed list.
		mOrderProductList = (ArrayList<OrderProductBean>) FlowerDBService.instance(this).queryFlower();
		if (mOrderProductList == null || mOrderProductList.size() <= 0) {
			return;
		}
		ArrayList<OrderProductBean> orderList = new ArrayList<OrderProductBean>();
		for(OrderProductBean bean : mOrderProductList){
			if(bean.isSelected().equals("1")){
				orderList.add(bean);
				orderList.addAll(FlowerDBService.instance(this).queryFlowerPot(bean.getId()));
			}
		}
		if(orderList.size()>0){//选中商品
			Intent intent = new Intent(this, OrderPreViewActivity.class);
			intent.putExtra("product", orderList);
			intent.putExtra("type", OrderPreViewActivity.ORDER_TYPE_BUY);
			startActivity(intent);
		}
	}

	/**
	 * 查到数据后，设置适配器
	 */
	private void setAdapter() {
		// The activity implements both callback interfaces used here: it is passed in the
		// constructor and again through setListener, and it receives onMoneyChanged and
		// checkedProduct.
		mOrderAdapter = new ShoppingCartListAdapter(this, mOrderProductList, 0.0f,this);
		shoppingCartList.setAdapter(mOrderAdapter);
		mOrderAdapter.setListener(this);
		shoppingCartList.setVisibility(View.VISIBLE);
		shoppingCartNull.setVisibility(View.GONE);
		check_all_layout.setVisibility(View.VISIBLE);
		submit_layout.setVisibility(View.VISIBLE);
		yunfei_layout.setVisibility(View.VISIBLE);
		shangpin_money_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMoneyChanged(float money) {
		float total = money;
		// Same fee rule as calcTotalMoney, but applied to the amount the adapter reports. Example
		// with threshold 150 and fee 10: money 120 gives a total of 130 and a fee of ¥10; money
		// 150 is not below 150, so the fee is ¥0 and the total is 150.
		if (fullprice!=0&&total < fullprice) {
			total += yunfei;
			yunMoney.setText("￥" + yunfei + "元");
		}else{
			yunMoney.setText("￥" + 0 + "元");
		}
		shangPinMoney.setText("￥"+money+"元");
		totalMoneyTxt.setText("￥" +total+"元");
	}

	/**花瓶选中回调*/
	@Override
	public void checked(int operation, Flowerpot pot) {
	}

	/**花草选中回调*/
	@Override
	public void checkedProduct(int operation, OrderProductBean product) {
		// Operation 0 reloads the whole cart from the database and recomputes the totals.
		if (operation == 0) {
			getData();
		}
	}
	
	/**计算总费用*/
	private float calcTotalMoney() {
		float flowerMoney = 0.0f;
		// 计算绿植商品总价
		flowerMoney = FlowerDBService.instance(ctx).getFlowerTotalMoney();
		LOG.d("绿植商品总价：" + flowerMoney);
		
		float potsMoney = 0.0f;
		//计算花瓶商品总价
		potsMoney = FlowerDBService.instance(ctx).getPotTotalMoney();
		LOG.d("花瓶商品总价：" + potsMoney);
		
		float money = flowerMoney + potsMoney;
		float toltalMoney = money;//计算配送费以后的总费用
		// A threshold of 0 turns the fee off. Example with threshold 150 and fee 10: plants 100
		// plus pots 30 gives 130, below 150, so the total is 140.
		if (fullprice!=0&&toltalMoney < fullprice) {
			toltalMoney += yunfei;
			yunMoney.setText("￥" + yunfei + "元");
		}else{
			yunMoney.setText("￥" + 0 + "元");
		}
		totalMoneyTxt.setText("￥" +toltalMoney+"元");
		shangPinMoney.setText("￥"+money+"元");
		return toltalMoney;
	}


	// 退出程序时间
	private long mExitTime;

	/**
	 * 按两次退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// mExitTime starts at 0, so the first press always shows the toast. For a press at t
			// and another at t+1500 ms, the second press finishes the screen; at t+2500 ms it
			// shows the toast again and resets the time.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog has only a positive button, and it just closes the dialog.
		dialog.dismiss();
	}

}
