/*
 * Runs the order confirmation screen, from loading the order lines to handing off payment. Lines
 * come from the local cart database (cart orders) or from the launching intent's "product" list
 * (buy-now orders). The screen shows the delivery address, the free-freight threshold and the pay
 * mode, and lets the user choose a delivery time; the total is recomputed whenever the address's
 * freight rule arrives. On submit it posts the order as JSON, then routes the server's order
 * number to Alipay, WeChat pay, or the cash-on-delivery result screen. bindView must run (through
 * initView) before initData and setListener, because both work on the views it binds.
 */
package com.miviren.flower.activity.order;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.adapter.OrderListAdapter;
import com.miviren.flower.adapter.OrderProductListAdapter;
import com.miviren.flower.alipay.AlipayUtils;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.AddressBean;
import com.miviren.flower.bean.ExpressMoney;
import com.miviren.flower.bean.FlowerBean;
import com.miviren.flower.bean.OrderProductBean;
import com.miviren.flower.bean.PayBean;
import com.miviren.flower.bean.ScreenInfo;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.callback.OrderCallback;
import com.miviren.flower.callback.PayListener;
import com.miviren.flower.callback.onLoginListener;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.ordertime.JudgeDate;
import com.miviren.flower.ordertime.OrderTimeWheelMain;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.SharedPreferencesUtil;
import com.miviren.flower.utils.Utils;
import com.miviren.flower.view.FlowerListView;
import com.miviren.flower.wxapi.WXPayEntryActivity;
import com.miviren.flower.wxpay.WXPayUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OrderCallback so the cart list adapter, which receives this activity, can call
 * onMoneyChanged.
 */
public class OrderPreViewActivity extends BaseActivity implements OrderCallback {


	private AddressBean mAddressDefault;

	private RelativeLayout mAddressLayer;

	private TextView mAddressNoneText , mConsigneeName , mConsigneePhone , mConsigneeAddress;

	private FlowerListView mProductListView;

	private ArrayList<OrderProductBean> mOrderProductList , mOrderFlowerList , mOrderFlowerPotList;

	private ArrayList<FlowerBean> mFlowerList;
	
	private HashMap<String, Object> requestParams;
	
	/**
	 * ORDER_TYPE holds the intent's "type" extra (ORDER_TYPE_CART or ORDER_TYPE_BUY); integral is
	 * the sum of each line's points times its quantity.
	 */
	private int ORDER_TYPE , integral ;
	//1：支付宝，2：微信移动支付，3：货到付款
	private int payMode = 1;
	
	public static final int ORDER_TYPE_CART = 1;
	public static final int ORDER_TYPE_BUY = 2;
	
	/**
	 * totalMoney is the goods total plus yunfei when below the threshold; it is both the submitted
	 * amount and the amount passed to the payment SDKs.
	 */
	private float totalMoney , freight;
	
	private Button mOrderSubmitBtn;
	
	private EditText mOrderRemarkEdit;
	private TextView fullPrice;
	
	public static final int ADDRESS_REQUEST = 1;
	
	public static final int PAY_MODE_REQUEST = 2;
	
	/**
	 * isSubmitting is true from the submit request's onStart to its onFinish, so taps in between
	 * send nothing; hasDefaultAddress tracks whether an address is shown.
	 */
	private boolean isSubmitting , hasDefaultAddress;
	
	private View layout;
	private View parentView;
	
	private RelativeLayout mAddressOrderLayer , mTimeLayer;

	private RadioButton weixinPayRadio , zhifubaoPayRadio , daofuPayRadio;
	
	private View weixinPayRadioLayout , zhifubaoPayRadioLayout , daofuPayRadioLayout;
	
	private TextView mOrderTotalMoney , mPayText;

	private TextView mReceiveTimeText;
	
	private OrderProductListAdapter mOrderAdapter;
	
	private OrderListAdapter mBuyAdapter; 
	
	private LinearLayout mOrderTimeLayout;
	
	public static final int PAYMODE_ALIPAY = 1;
	public static final int PAYMODE_WEIXIN = 2;
	public static final int PAYMODE_DAOFU = 3;
	/**
	 * mRecevieTime is "0", "1" or "2" when picked from the popup, but holds the wheel picker's
	 * time text when set by the picker's OK button; it is sent as "distributionmodel".
	 */
	private String mRecevieTime,mRemarks;

	private Button morderTimeSelectOk;
	private TextView mOrderTimeSelectDate;
	private OrderTimeWheelMain wheelMain;
	Intent intent;



	/**
	 * Static defaults for freight and the free-freight threshold; bindView and getExpressMoney
	 * overwrite them, and every instance shares the latest values.
	 */
	public static int yunfei = 10;
	public static int fullprice = 150;






	/**
	 * Delivery time slots handed to the wheel picker in bindView.
	 */
	String[] timeHours={"09:00-15:00","15:00-19:00","19:00-22:00"};
	@Override
	public void initTitle() {
		titleRightBtn.setVisibility(View.GONE);
		titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
		titleText.setText(R.string.order_submit);
		titleText.setVisibility(View.VISIBLE);
	}

	@Override
	public void initView() {
        bindView();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LOG.d("订单预览页面：OrderPreViewActivity onDestroy()");
	}

	private void bindView() {
		// The inflated layout's inner parent layer becomes the content view, and it is also the
		// anchor from which the time popup is shown.
		layout = getLayoutInflater().inflate(R.layout.activity_order_preview, null);
		parentView = layout.findViewById(R.id.orderpreview_parent_layer);
		setContentView(parentView);
		fullPrice = (TextView) findViewById(R.id.fullPrice);
		mAddressLayer = (RelativeLayout) findViewById(R.id.order_preview_address_layer);
		mAddressOrderLayer = (RelativeLayout) findViewById(R.id.order_preview_address_choose);
		mAddressNoneText = (TextView) findViewById(R.id.order_preview_no_address);
		
		mConsigneeName = (TextView) findViewById(R.id.order_preview_consignee_name);
		mConsigneePhone = (TextView) findViewById(R.id.order_preview_phone);
		mConsigneeAddress = (TextView) findViewById(R.id.order_preview_consignee_address_text);
		
		mProductListView = (FlowerListView) findViewById(R.id.order_preview_productlist);
		mOrderSubmitBtn = (Button) findViewById(R.id.order_preview_submit_btn);
		
		mOrderRemarkEdit = (EditText) findViewById(R.id.order_preview_remark_edit);
		mOrderTotalMoney = (TextView) findViewById(R.id.order_preview_total_money);

		mPayText = (TextView) findViewById(R.id.order_preview_pay_type);

		weixinPayRadioLayout = findViewById(R.id.weixin_pay_radio_layout);
		zhifubaoPayRadioLayout = findViewById(R.id.zhifubao_pay_radio_layout);
		daofuPayRadioLayout = findViewById(R.id.daofu_pay_radio_layout);
		
		weixinPayRadio = (RadioButton) findViewById(R.id.weixin_pay_radio);
		zhifubaoPayRadio = (RadioButton) findViewById(R.id.zhifubao_pay_radio);
		daofuPayRadio = (RadioButton) findViewById(R.id.daofu_pay_radio);

		// The time row is looked up on the inflated layout rather than through the activity, which
		// finds the same view once parentView is the content view.
		mTimeLayer=(RelativeLayout) layout.findViewById(R.id.address_time_layer);
		mReceiveTimeText = (TextView) layout.findViewById(R.id.add_address_receive_time_choose);

		mOrderTimeLayout = (LinearLayout) findViewById(R.id.order_time_layout);

		initTime();
		View timepickerview =  LayoutInflater.from(this).inflate(R.layout.order_timepicker, null);
		mOrderTimeSelectDate = (TextView) timepickerview.findViewById(R.id.order_time_select_value);
		morderTimeSelectOk = (Button) timepickerview.findViewById(R.id.order_time_select_btn);


		ScreenInfo screenInfo = new ScreenInfo(OrderPreViewActivity.this);
		wheelMain = new OrderTimeWheelMain(timepickerview);
		wheelMain.screenWidth = screenInfo.getWidth();
		Calendar calendar = Calendar.getInstance();
		// Builds today's date as year-month-day with a 1-based month and no zero padding, e.g. a
		// January day yields month part 1; the same string seeds the wheel picker.
		String time = calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		wheelMain.initDateTimePicker(mOrderTimeSelectDate,time,timeHours);
		 String	selectTime = wheelMain.getTime();
		mOrderTimeSelectDate.setText("送货日期"+"\n"+selectTime);


		mOrderTimeLayout.setVisibility(View.GONE);
		// A freight rule cached in the application object replaces the static defaults, so the
		// threshold text is shown only once a rule has been fetched.
		ExpressMoney	expressMoney =FlowerApplication.getInstance().getExpressMoney();

			if(expressMoney!=null)
			{
				yunfei = expressMoney.getPrice();
				fullPrice.setText("满"+expressMoney.getFull()+"元免运费");
				fullprice = expressMoney.getFull();
			}


		}
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Builds the bottom popup with three delivery-time buttons; it is only created here and shown
	 * from click on the time row.
	 */
	public void initTime(){

		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.address_time, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.address_ll_popup);

		pop.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);


		// Tapping the popup's parent area dismisses it and leaves the chosen time unchanged.
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		// Each of the three buttons dismisses the popup, copies its own label into the time row
		// and records the code "1", "2" or "0" respectively.
		final Button workTime = (Button) view.findViewById(R.id.address_time_work);
		final Button restTime = (Button) view.findViewById(R.id.address_time_rest);
		final Button anyTime = (Button) view.findViewById(R.id.address_time_any);

		//取消按钮
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//销毁弹出框
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		//取消按钮

		//上班时间
		workTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//销毁弹出框
				pop.dismiss();
				ll_popup.clearAnimation();
				mReceiveTimeText.setText(workTime.getText().toString());
				mRecevieTime = "1";
			}
		});
		//上班时间

		//休息时间
		restTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//销毁弹出框
				pop.dismiss();
				ll_popup.clearAnimation();
				mReceiveTimeText.setText(restTime.getText().toString());
				mRecevieTime = "2";

			}
		});
		//休息时间

		//任意时间
		anyTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//销毁弹出框
				pop.dismiss();
				ll_popup.clearAnimation();
				mReceiveTimeText.setText(anyTime.getText().toString());
				mRecevieTime = "0";
			}
		});
		//任意时间

	}

	private PopupWindow pop=null;
	private LinearLayout ll_popup;
	@Override
	public void initData() {
        // With a login, the address comes from the globally kept selection or the server, and the
        // products are loaded; without one, only the login screen is started.
        if(isLogin())
        {
        	// Reuses an address chosen earlier in this session (stored in
        	// Utils.CART_SELECT_ADDRESS), so the freight rule is fetched for it without asking the
        	// server for a default.
        	if(Utils.CART_SELECT_ADDRESS!=null&&Utils.CART_SELECT_ADDRESS.getAddress()!=null)
			{
				hasDefaultAddress = true;
				mAddressDefault = Utils.CART_SELECT_ADDRESS;
				getExpressMoney();
				setDefaultAddress();
			}else
			{
				getDefaultAddress();
			}
        	
        	getProductList();
        }
        else
        {
        	startActivity(new Intent(this, LoginActivity.class));
        }
        
        if(mFlowerList!=null)
        {
        	setAdapter();
        }

	}

	private void getProductList()
	{

		// Order lines are loaded only if the launching intent carries extras; otherwise the list
		// stays empty.
		Intent intent = getIntent();
		if(intent!=null)
		{
			Bundle bundle = intent.getExtras();
			if(bundle!=null)
			{
				initData(intent);
			}
			
		}
	}
	

	
	private void initData(Intent intent)
	{
		// A missing "type" extra reads as 0, which matches neither case, so no lines are loaded.
		ORDER_TYPE = intent.getExtras().getInt("type");
		switch (ORDER_TYPE) {
		case ORDER_TYPE_CART:
			
			mOrderProductList = (ArrayList<OrderProductBean>) FlowerDBService.instance(this).queryFlower();
			if(mOrderProductList!=null)
			{
			    ArrayList<OrderProductBean> pots = new ArrayList<OrderProductBean>();
                // Collects each cart flower's pots into a separate list and appends them after all
                // flowers, e.g. flowers A, B with pot p1 for A give A, B, p1.
                for(OrderProductBean flower : mOrderProductList)
                {
                	ArrayList<OrderProductBean> queryFlowerPot = FlowerDBService.instance(ctx).queryFlowerPot(flower.getId());
                	LOG.d("根据绿植查询到的花盆信息："+(queryFlowerPot==null?"null":queryFlowerPot.toString()));
                	if(queryFlowerPot!=null)
                	{
                		pots.addAll(queryFlowerPot);
                	}
                }
                
				if(!pots.isEmpty())
				{
					mOrderProductList.addAll(pots);
				}
				
				LOG.d("订单预览页查询到的商品："+mOrderProductList.toString());
				
				setAdapter();
			}
			
			break;
		case ORDER_TYPE_BUY:
			
			mOrderProductList = intent.getExtras().getParcelableArrayList("product");
			if(mOrderProductList!=null)
			{
				setAdapter2Buy();
			}
			break;
		default:
			break;
		}
		// Runs for both order types, so the total and the cash-on-delivery option are refreshed
		// each time the lines are reloaded.
		initTotalMoney();
	}

	private void initTotalMoney()
	{
		totalMoney=0;
		integral=0;
		for(OrderProductBean product : mOrderProductList)
		{
			totalMoney += product.getPrice()*product.getQuantity();
			integral += product.getIntergral() * product.getQuantity();
		}

	    //满额不需要运费
		if(fullprice!=0)
		{
			if(totalMoney<fullprice)
			{
				totalMoney+=yunfei;
			}
		}


		mOrderTotalMoney.setText("￥"+String.valueOf(totalMoney)+"元");
		// Cash on delivery is offered only when the total, freight included, is above 150; this
		// fixed value does not follow fullprice.
		if(totalMoney>150)
		{
			daofuPayRadioLayout.setVisibility(View.VISIBLE);
		}else
		{
			daofuPayRadioLayout.setVisibility(View.GONE);
		}
	}
	
	private void setAdapter2Buy() {

			// Buy-now lines are shown with OrderListAdapter, which, unlike the cart adapter, is
			// given neither a total nor a callback.
			if(mOrderAdapter==null)
			{
				mBuyAdapter = new OrderListAdapter(this, mOrderProductList);
				mProductListView.setAdapter(mBuyAdapter);
			}
	}
	public static boolean refreshDefault = false;
	@Override
	protected void onResume() {
		super.onResume();
		// refreshDefault is a static flag, so whatever sets it before this screen resumes makes it
		// reload the server's default address once.
		if(refreshDefault)
		{
			getDefaultAddress();
			refreshDefault = false;
		}
	}
	
	private void setAdapter() {

			// The cart adapter is built only once; later calls, such as from onMoneyChanged, keep
			// the existing one and only recompute the total shown.
			if(mOrderAdapter==null)
			{
				mOrderAdapter = new OrderProductListAdapter(this, mOrderProductList , totalMoney , this);
				
				mProductListView.setAdapter(mOrderAdapter);
				
				FlowerUtils.setListViewHeightBasedOnChildren(mProductListView);
			}
	}

	
	/**
	 * 获取默认地址
	 */
	private void getDefaultAddress() {

		// Asks the server for the logged-in user's default address; loginUser must be set, so this
		// only follows a successful login check.
		String url = ProtocolService.getDefaultAddress();
		RequestParams params = ProtocolService.getInstance(this).getDefaultAddressParams(loginUser.getId());

		FlowerHttpClient.post(this, url, params, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				LOG.d("flowerlog" , "获取默认地址onStart()");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				LOG.d("flowerlog" , "获取默认地址onFinish()");
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Only a failure that carries a JSON body clears hasDefaultAddress; the displayed
				// address is left as it was.
				if(errorResponse!=null)
				{
					hasDefaultAddress = false;
					
					LOG.d("flowerlog" , "没有默认地址："+errorResponse.toString());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				super.onSuccess(statusCode, headers, response);
				
				LOG.d("flowerlog" , "获取默认地址的结果： "+response.toString());
				if(response!=null)
				{
				// restype 0 means an address list came back and 1 means none exists; any other
				// value changes nothing on screen.
				int restype = response.optInt("restype");
				       switch (restype) {
					case 0:
						   defaultAddress(response);
						break;
					case 1:
						 noAddress();
						break;
				     }
					LOG.d("flowerlog" , "获取默认地址："+response.toString());
				}
			}
		

		}, new OnCheckNetCallBack() {

			@Override
			public void checkNet(boolean isConnect) {
				
			}
		});

	}

	private void noAddress() {
		mAddressNoneText.setVisibility(View.VISIBLE);
		mAddressOrderLayer.setVisibility(View.GONE);
		hasDefaultAddress = false;
	}

	private void defaultAddress(JSONObject response) {

		// The first entry of the returned "list" is taken as the default and also stored globally,
		// so initData reuses it on the next visit without a server call.
		ArrayList<AddressBean> addressList = (ArrayList<AddressBean>)
				JSON.parseArray(response.optJSONArray("list").toString(), AddressBean.class);
		
		if(addressList!=null && !addressList.isEmpty())
		{
			hasDefaultAddress = true;
			mAddressDefault = addressList.get(0);
			Utils.CART_SELECT_ADDRESS=mAddressDefault;
			getExpressMoney();
			setDefaultAddress();
		}
	}

	private void setDefaultAddress() {
		
		if(mAddressDefault!=null)
		{
			hasDefaultAddress = true;
			mAddressNoneText.setVisibility(View.GONE);
			mAddressOrderLayer.setVisibility(View.VISIBLE);
			mConsigneeName.setText(mAddressDefault.getName());
			mConsigneePhone.setText(mAddressDefault.getPhone());
			
			try {
				String address = "";
				// Drops everything up to and including "省-", e.g. "X省-Y-Z" is shown as "Y-Z"; an
				// address without that marker, or any exception, shows the full text.
				if(mAddressDefault.getAddress().contains("省-"))
				{
					address =  mAddressDefault.getAddress().substring(mAddressDefault.getAddress().indexOf("省-")+2, mAddressDefault.getAddress().length());
				}
				if(address!=null && !address.equals(""))
				{
					mConsigneeAddress.setText(address);
				}else
				{
					mConsigneeAddress.setText(mAddressDefault.getAddress());
				}
			} catch (Exception e) {
				mConsigneeAddress.setText(mAddressDefault.getAddress());
			}
			
		}
	}

	@Override
	public void setListener() {
        // Every listener is the activity itself; click dispatches on the view id.
        mAddressLayer.setOnClickListener(this);
        mOrderSubmitBtn.setOnClickListener(this);

		mTimeLayer.setOnClickListener(this);
        
        weixinPayRadioLayout.setOnClickListener(this);
        zhifubaoPayRadioLayout.setOnClickListener(this);
        daofuPayRadioLayout.setOnClickListener(this);

		morderTimeSelectOk.setOnClickListener(this);
	}

	@Override
	public void click(View v) {

		// The pay-mode cases leave exactly the tapped option checked, then set payMode and the pay
		// label, whatever the radio's previous state.
		switch (v.getId()) {
		case R.id.order_preview_submit_btn:
               submitOrder();
			break;
		case R.id.order_preview_address_layer:
			
			intent = new Intent(this, AddressListActivity.class);
			startActivityForResult(intent, ADDRESS_REQUEST);
			break;

		case R.id.zhifubao_pay_radio_layout:

			if(zhifubaoPayRadio.isChecked())
			{
			   daofuPayRadio.setChecked(false);
			   weixinPayRadio.setChecked(false);
			}else
			{
			zhifubaoPayRadio.setChecked(true);
			daofuPayRadio.setChecked(false);
			weixinPayRadio.setChecked(false);
			}	
			payMode = PAYMODE_ALIPAY;
			mPayText.setText("支付宝");
			break;
		case R.id.weixin_pay_radio_layout:
			
			if(weixinPayRadio.isChecked())
			{
			   daofuPayRadio.setChecked(false);
			   zhifubaoPayRadio.setChecked(false);
		    }
		    else
			{
			zhifubaoPayRadio.setChecked(false);
			daofuPayRadio.setChecked(false);
			weixinPayRadio.setChecked(true);
			}
			payMode = PAYMODE_WEIXIN;
			mPayText.setText("微信");
			break;
		case R.id.daofu_pay_radio_layout:
			
			if(daofuPayRadio.isChecked())
			{
			   weixinPayRadio.setChecked(false);
			   zhifubaoPayRadio.setChecked(false);
			}
		    else
			{
	    	daofuPayRadio.setChecked(true);
		     weixinPayRadio.setChecked(false);
		     zhifubaoPayRadio.setChecked(false);
			}
		    payMode = PAYMODE_DAOFU;
		    mPayText.setText("货到付款");
			break;
		case R.id.address_time_layer:
			// The slide-in animation runs on the popup's inner layout while the window is shown at
			// the bottom of parentView.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.order_time_select_btn:
		 // Copies the wheel's current time text, not a slot code, into mRecevieTime.
		 mRecevieTime = wheelMain.getTime();
		mReceiveTimeText.setText(mRecevieTime);
		mOrderTimeLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("flowerlog", "startActivityForResult is return data !!!!!");
		// Dispatches on resultCode, not requestCode: 200 returns a pay mode, RESULT_CANCELED
		// reloads the default address, and 100 returns an address.
		switch (resultCode) {
		case 200:
			
			if(data!=null)
			{
				Bundle extras = data.getExtras();
				PayBean payBean = extras.getParcelable("pay");
				
				if(payBean!=null)
				{
					mPayText.setText(payBean.getPayname());
					
					if(payBean.getPayname().contains("微信"))
					{
						weixinPayRadio.setChecked(true);
						zhifubaoPayRadio.setChecked(false);
						daofuPayRadio.setChecked(false);
					}else if(payBean.getPayname().contains("支付宝"))
					{
						zhifubaoPayRadio.setChecked(true);
						weixinPayRadio.setChecked(false);
						daofuPayRadio.setChecked(false);
					}else if(payBean.getPayname().contains("货到付款"))
					{
						daofuPayRadio.setChecked(true);
						weixinPayRadio.setChecked(false);
						zhifubaoPayRadio.setChecked(false);
					}
					
					// payMode is chosen apart from the radios: an exact "货到付款" name gives cash on
					// delivery, a name containing "微信" gives WeChat, and anything else gives
					// Alipay.
					if(TextUtils.equals("货到付款", payBean.getPayname()))
					{
						payMode = PAYMODE_DAOFU;
					}else if(payBean.getPayname().contains("微信"))
					{
						payMode = PAYMODE_WEIXIN;
					}else
					{
						payMode = PAYMODE_ALIPAY;
					}
					LOG.d("flowerlog" , "支付类型："+payBean);
				}
			}
			break;
			
		// Reloads the server default so the screen reflects any change made on the address list
		// before it was left.
		case RESULT_CANCELED:
			 //返回0的情况是用户取消了地址的设置
			    Log.d("flowerlog" , "返回的地址：被系统取消了！！！！！！");
			    getDefaultAddress();
				break;
				
		case 100:
			refreshDefault = false;
			Bundle bundle = data.getExtras();
			
			if(bundle!=null)
			{
				AddressBean	address = bundle.getParcelable("address");
				
				if(address!=null)
				{
					// The address is replaced, stored globally and re-priced only if it differs
					// from the current one by address text; the same address returns with no
					// request.
					if(mAddressDefault==null || !address.getAddress().equals(mAddressDefault.getAddress()))
					{
						mAddressDefault = address;
						setDefaultAddress();
						Utils.CART_SELECT_ADDRESS=address;
						getExpressMoney();
					}
				}
			
			}else
			{
				getDefaultAddress();
			}
			break;
			
		default:
			break;
		}
	}

	private void getExpressMoney() {

    	// The address must split on "-" into at least three parts (province, city, district);
    	// fewer parts throw here before any request is sent.
    	String add = mAddressDefault.getAddress();
    	String[] addressList = add.split("\\-");

    	String province = addressList[0];
    	String city = addressList[1];
    	String district = addressList[2];

    	// The three parts are kept in shared preferences as well as sent to the freight request.
    	SharedPreferencesUtil.getInstance(this).putString("express_province", province);
    	SharedPreferencesUtil.getInstance(this).putString("express_city", city);
    	SharedPreferencesUtil.getInstance(this).putString("express_district", district);

    	ProtocolService.getInstance(this).getExpressMoney(this, province, city,
    			district, new JsonHttpResponseHandler(){

    		@Override
    		public void onStart() {
    			super.onStart();
    		}

    		@Override
    		public void onSuccess(int statusCode, Header[] headers,
    				JSONObject response) {
    			super.onSuccess(statusCode, headers, response);
    			System.out.println("运费:" + response.toString());
    			if(response!=null)
    			{
    				int restype = response.optInt("restype");

    				// On restype 0 the rule is cached in the application, the static freight and
    				// threshold are replaced and the total is recomputed, which can add or drop
    				// the freight and the cash-on-delivery option.
    				if(restype==0)
    				{
    					ExpressMoney expressMoney = new ExpressMoney();
    					expressMoney.setFull(response.optInt("full"));
    					expressMoney.setPrice(response.optInt("price"));
    					expressMoney.setSupport(response.optBoolean("support"));
    					FlowerApplication.getInstance().setExpressMoney(expressMoney);

						yunfei = expressMoney.getPrice();
						fullPrice.setText("满"+expressMoney.getFull()+"元免运费");
						fullprice = expressMoney.getFull();
    					initTotalMoney();
    				}
    			}
    		}

    		@Override
    		public void onFailure(int statusCode, Header[] headers,
    				Throwable throwable, JSONObject errorResponse) {
    			super.onFailure(statusCode, headers, throwable, errorResponse);
    		}

    		@Override
    		public void onFinish() {
    			super.onFinish();
    		}

    		@Override
    		public void onCancel() {
    			super.onCancel();
    		}

    	}, new OnCheckNetCallBack() {

    		@Override
    		public void checkNet(boolean isConnect) {

    		}
    	});

	}
		
	
	private void submitOrder() {
		String params = parseParams();
		
		// parseParams returns null when not logged in or without an address, so nothing is posted;
		// a running submission also blocks a new one.
		if(!TextUtils.isEmpty(params) && !isSubmitting)
		{
			ProtocolService.getInstance(this).submitOrder(this, params, new JsonHttpResponseHandler(){
				
				@Override
				public void onStart() {
					super.onStart();
					isSubmitting = true;
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					isSubmitting = false;
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
	
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					LOG.d("flowerlog" , "提交订单 返回结果： "+response.toString());
					int restype = response.optInt("restype");
					
					// restype 0 means the order exists and "message" holds its number: payment
					// starts, then the ordered cart flowers are updated. restype 1 shows the
					// message and closes the screen.
					if(restype==0)
					{
						pay(response);
                       
						delCartProduct();
					}
					else if(restype == 1){
						FlowerUtils.showLongToast(OrderPreViewActivity.this, response.optString("message"));
                		finish();
			}
			}
			
			},new OnCheckNetCallBack() {

				@Override
				public void checkNet(boolean isConnect) {
					
				}
			}
			
			,new onLoginListener() {
				
				@Override
				public void onLogin(UserInfo user) {
					
				}
			});
		}
	}
	
	
	private void delCartProduct() {
		// An ordered flower leaves the cart with its own pots (a quantity of 0); a pot is not
		// deleted by its pid, which other flowers may hold too.
		for(int i=0; i<mOrderProductList.size(); i++)
		{
			// Only lines with typeid 1 are touched; each update gets a bean carrying just the
			// line's id.
			if(mOrderProductList.get(i).getTypeid() == 1)
			{
				OrderProductBean ordered = new OrderProductBean();
				ordered.setId(mOrderProductList.get(i).getId());
				FlowerDBService.instance(this).updateCount(ordered);
			}
		}
	}
	

	@SuppressWarnings("unused")
	private void clear()
	{
		// Empties the whole shopping_cart table, and only for cart orders.
		switch (ORDER_TYPE) {
		case ORDER_TYPE_CART:
			FlowerDBService.instance(this).cleanTable("shopping_cart");
			break;

		default:
			break;
		}
	}
	
	/**
	 * 货到付款时返回结果
	 * @param response
	 */
	private void orderSubmitResult(JSONObject response)
	{
		// Records cash on delivery as the last pay mode and opens the result screen with result 0,
		// the order type and the order number, then closes this screen.
		SharedPreferencesUtil.getInstance(this).putInt("paymode", PAYMODE_DAOFU);
		
		String orderId = response.optString("message");
		LOG.d("货到付款订单号 :"+ orderId );
		Intent intent = new Intent(this, WXPayEntryActivity.class);
		intent.putExtra("orderType", ORDER_TYPE);
		intent.putExtra("orderid", orderId);
		intent.putExtra("result", 0);
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * 选择支付宝或者微信支付
	 * @param response
	 */
	private void pay(JSONObject response)
	{  
		// The server's "message" field is the order number passed on to each payment path; an
		// unknown payMode starts no payment.
		String orderNum = response.optString("message");
		switch (payMode) {
		
		case PAYMODE_ALIPAY:
			payByAlipay( orderNum);
			break;
		case PAYMODE_WEIXIN:
			payByWX(orderNum);
			break;
		case PAYMODE_DAOFU: 
			orderSubmitResult(response);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 微信支付
	 */
	private void payByWX(String orderNum)
	{
		// Stores the order locally with its type and keeps the pay mode and order number in
		// preferences before starting the WeChat payment for totalMoney.
		FlowerDBService.instance(this).subumitOrder(orderNum , ORDER_TYPE);
		SharedPreferencesUtil.getInstance(this).putInt("paymode", PAYMODE_WEIXIN);
		SharedPreferencesUtil.getInstance(this).putString("orderid", orderNum);
		WXPayUtils.instance(this).pay(orderNum, totalMoney);
	}
	
	/**
	 * 支付宝支付
	 */
	private void payByAlipay(final String orderNum)
	{
		// Both the success and failure callbacks open the result screen (result 0 or 1) with the
		// order number and close this screen; "paying" only shows a notice and keeps the screen
		// open.
		SharedPreferencesUtil.getInstance(this).putInt("paymode", PAYMODE_ALIPAY);
		AlipayUtils.instance(OrderPreViewActivity.this, 
				new PayListener() {

			@Override
			public void paySuccess() {
				  LOG.d("支付宝支付成功，回调接口！！！！");
				  Intent intent = new Intent(OrderPreViewActivity.this, WXPayEntryActivity.class);
				  intent.putExtra("orderType", ORDER_TYPE);
				  intent.putExtra("paytype", PAYMODE_ALIPAY);
				  intent.putExtra("result", 0);
				  intent.putExtra("orderid", orderNum);
				  startActivity(intent);
				  finish();
			}

			@Override
			public void paying() {
				FlowerUtils.showLongToast(OrderPreViewActivity.this, "支付宝支付中，请等待支付结果！");
				LOG.d("支付宝支付中，请等待支付结果，关注订单状态！！！！");
			}

			@Override
			public void payFail() {
				LOG.d("支付宝支付失败！！！！");
				Intent intent = new Intent(OrderPreViewActivity.this, WXPayEntryActivity.class);
				intent.putExtra("orderType", ORDER_TYPE);
				intent.putExtra("result", 1);
				intent.putExtra("orderid", orderNum);
				startActivity(intent);
				finish();
			}
		}).pay(orderNum,totalMoney);
		
	}

	private String parseParams() {

		String json = null;
		// Builds the order map, serialises it with fastjson, then reparses it with org.json so
		// fields can be removed and the remark added before sending.
		if(isLogin())
		{
			requestParams = new HashMap<String, Object>();
		    // amount already includes freight when the goods total was below the threshold.
		    requestParams.put("amount", totalMoney);
		 	boolean address = setOrderAddress();
		 	if(address)
		 	{
                // The freight field is always sent as 0; any freight is carried inside amount.
                requestParams.put("freight",0);
                requestParams.put("integral",integral);
		 		requestParams.put("paymode", payMode);
		 		requestParams.put("userid", loginUser.getId());
		 		requestParams.put("distributionmodel",mRecevieTime);//取货时间标识(0任意时间，1上班时间，2休息时间)
		 		generateOrderProduct();
		 		
		 		requestParams.put("typeid", "1");
		 		
		 		json = JSON.toJSONString(requestParams, false);
		 	
		 		LOG.d("flowerlog" , "订单地址："+json);

				JSONObject jsonParams = null;
				try {

					// Only entries in "commoditylist" lose their "img" field; the pot list is sent
					// as serialised.
					jsonParams = new JSONObject(json);

					JSONArray flowerArray = jsonParams.optJSONArray("commoditylist");

					for(int i=0; i<flowerArray.length(); i++)
					{
						LOG.d("清除订单鲜花参数无关的参数！！！！！！！！！！！！！！！");
						flowerArray.optJSONObject(i).remove("img");
					}
					generateRemark(jsonParams);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

		 		LOG.d("flowerlog" , "提交订单参数json： "+json);
		 		 return jsonParams.toString();
		 	}
		}

		// Reached only when not logged in or without an address, returning null.
		return json;
	}

	private void generateRemark(JSONObject jsonParams) throws JSONException {

		// The trimmed remark is added as "describe" only when non-empty.
		mRemarks = mOrderRemarkEdit.getText().toString().trim();
		if(!TextUtils.isEmpty(mRemarks))
		{
			jsonParams.put("describe", mRemarks);
		}

	}

	private boolean setOrderAddress() {
		
		boolean result = false;
		// Without an address a toast asks for one and false stops parseParams from building the
		// rest of the map.
		if(mAddressDefault!=null)
		{
			requestParams.put("consignee", mAddressDefault.getName());
			requestParams.put("consigneeaddress", mAddressDefault.getAddress());
			requestParams.put("consigneephone", mAddressDefault.getPhone());
			
			result = true;
		}else
		{
			FlowerUtils.showLongToast(this, "请设置默认收获地址");
		}
	
		return result;
	}
	
	private void generateOrderProduct() {
		
		if(mOrderProductList!=null)
		{
			mOrderFlowerList = new ArrayList<OrderProductBean>();
			mOrderFlowerPotList = new ArrayList<OrderProductBean>();
			
			// typeid 1 lines go to the flower list and typeid 2 lines to the pot list; other
			// typeids are sent in neither.
			for(OrderProductBean product : mOrderProductList)
			{
				switch (product.getTypeid()) {
				
				case 1:
					
					mOrderFlowerList.add(product);
					break;

				case 2:
					
					mOrderFlowerPotList.add(product);
					break;
				}
			}
			requestParams.put(ProtocolService.FLOWERPOT_LIST_KEY, mOrderFlowerPotList);
			requestParams.put("commoditylist", mOrderFlowerList);
		}
		
	}

	@Override
	public void setTitle() {
		// titleLayer is set before super.setTitle so the base implementation works on this
		// screen's title bar.
		titleLayer = (RelativeLayout) findViewById(R.id.order_preview_title);
		super.setTitle();
	}

	/**
	 * For a buy-now order, initData reads the lines again from the launching intent's extras, not
	 * from the cart.
	 */
	@Override
	public void onMoneyChanged(float money) {
		// The change is saved in the cart: the order's lines, points and total (with freight) are
		// read from it again, as on opening.
		initData(getIntent());
	}
}
