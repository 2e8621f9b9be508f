/*
 * Shows the result screen after an order payment, picking the Alipay, WeChat or PAYMODE_DAOFU path
 * from the "paymode" preference. On creation and on each new intent, initData reads the order
 * number and outcome from the intent extras (for WeChat, the number comes from preferences), opens
 * the order detail or order list screen, finishes this activity, and asks the server for the order
 * to fill the views. In WeChat mode the intent is also passed to the IWXAPI, which calls back
 * onResp with the payment outcome. init must run before that hand-off, because onResp relies on
 * orderNum and the title views that init sets.
 */
package com.miviren.flower.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miviren.flower.R;
import com.miviren.flower.activity.MainActivity;
import com.miviren.flower.activity.order.MineOrderMainActivity;
import com.miviren.flower.activity.order.OrderDetailActivity;
import com.miviren.flower.activity.order.OrderPreViewActivity;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.OrderBean;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.ScreenManager;
import com.miviren.flower.utils.SharedPreferencesUtil;
import com.miviren.flower.utils.Utils;
import com.miviren.flower.wxpay.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {
	private TextView mOrderNum;
	private TextView mOrderMoney;
	private TextView mOrderAddress;
	
	private Button mHomeBtn;
	private Button mProfileBtn;
	private TextView mOrderPayTypeText;
	
	private Intent intent;
	private List<OrderBean> mOrderList;
	private OrderBean mOrderBean;
	private StringBuilder sb;
	private int mOrderState;
	private String orderNum;
	
	private int ordertype;
	private int payResult;
	/**
	 * Name of the calling screen taken from the extras; only "OrderDetailActivity" changes where
	 * the user is sent next.
	 */
	private String activity="";
	
	private RelativeLayout titleLayer;
	private ImageView titleLeftBtn;
	private Button titleRightBtn;
	private TextView titleText;
	
	/**
	 * Re-read from shared preferences in onCreate and onNewIntent, defaulting to 0 when nothing is
	 * stored.
	 */
	private int paymode;
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_submit_result);
		((FlowerApplication)getApplication()).getActivityManager().pushActivity(this);
		// Used only to hand incoming intents to the WeChat SDK for parsing.
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		intent = getIntent();
    	paymode = SharedPreferencesUtil.getInstance(WXPayEntryActivity.this).getInt("paymode", 0);
		init();
    	// handleIntent parses the intent and calls onReq or onResp on this activity when it
    	// carries a WeChat message.
    	if (paymode == OrderPreViewActivity.PAYMODE_WEIXIN) {
    		if(intent != null){
    			api.handleIntent(intent, this);
    		}
    	}
		// Runs after init because initView is where the two buttons are looked up.
		setListener();
	}
	
	private void init(){
		initView();
		initTitle();
		initData();
	}
	/**
	 * Handles every pay mode, not only Alipay. For Alipay and PAYMODE_DAOFU the order id, type and
	 * result all come from the extras.
	 */
	private void alipayResult(Intent intent){
		Bundle b = intent.getExtras();
		if (paymode == OrderPreViewActivity.PAYMODE_ALIPAY) {
			orderNum = b.getString("orderid");
			ordertype = b.getInt("orderType");
			payResult = b.getInt("result");
			if (payResult == 0) {	//支付成功
				titleText.setText("支付成功");
			} else {		//支付失败
				titleText.setText("支付失败");
			}
		} else if (paymode == OrderPreViewActivity.PAYMODE_WEIXIN) {
			// For WeChat the title is left for onResp to set, and any order preview screen still
			// held by the activity manager is closed.
			orderNum = SharedPreferencesUtil.getInstance(WXPayEntryActivity.this).getString("orderid", null);
			Activity orderPreview = ((FlowerApplication)getApplication()).getActivityManager().orderPreviewAcitivity();
			if (orderPreview != null) {
				orderPreview.finish();
			}
		} else if (paymode == OrderPreViewActivity.PAYMODE_DAOFU){
			orderNum = b.getString("orderid");
			ordertype = b.getInt("orderType");
			payResult = b.getInt("result");
			if (payResult == 0) {	//支付成功
				titleText.setText("支付成功");
			} else {		//支付失败
				titleText.setText("支付失败");
			}
		}
		// Any value other than "OrderDetailActivity", including null, closes the order main
		// screens and opens the order list instead.
		activity = b.getString("activity");
		if(activity != null && activity.equals("OrderDetailActivity")){
			OrderBean order = b.getParcelable("order");
			Intent detailIntent = new Intent(WXPayEntryActivity.this, OrderDetailActivity.class);
			if(order!=null){
				detailIntent.putExtra("order", order);
			}
			detailIntent.putExtra("orderid", orderNum);
			startActivity(detailIntent);
		}else{
			ScreenManager.getScreenManager().finishOrderMain();
			startActivity(new Intent(WXPayEntryActivity.this, MineOrderMainActivity.class));
		}
		// Runs on every path, so this screen closes right after starting the next one.
		finish();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent, and the field is updated
		// because initData reads the field rather than getIntent.
		setIntent(intent);
		this.intent = intent;
    	paymode = SharedPreferencesUtil.getInstance(WXPayEntryActivity.this).getInt("paymode", 0);
		// Repeats the onCreate flow without looking up the views again, since they are already
		// bound.
		initData();
		if (paymode == OrderPreViewActivity.PAYMODE_WEIXIN) {	//微信支付结果
    		if(intent != null){
    			api.handleIntent(intent, this);
    		}
    	}
		setListener();
		LOG.d("支付结果："+"================onNewIntent===========");
	}
	
	@Override
	public void onReq(BaseReq req) {
		LOG.d("微信支付请求： "+req.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
		LOG.d("微信支付结果的特征码为  = " + resp.errCode);
		OrderBean order = FlowerDBService.instance(WXPayEntryActivity.this).queryOrder(orderNum);
		initTitle();
		// 5: pay-by-WeChat command type
		if(resp.getType() == 5){
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// On success, a locally stored order of type 1 is deleted, while other types are
				// kept. For example, ERR_OK with type 2 shows success and keeps the record. Any
				// errCode other than ERR_OK shows failure.
				if(order!=null){
					switch (order.getOrderType()) {
					case 1:
						FlowerDBService.instance(WXPayEntryActivity.this).delOrder(orderNum);
						break;
					}
				}
				titleText.setText("支付成功");
				break;
			default:
				titleText.setText("支付失败");
				break;
			}
		}
	}
	/**
	 * Re-binds the title views and hides both title buttons, so every call resets the text to the
	 * neutral "payment result" label.
	 */
	public void initTitle() {
		titleLayer = (RelativeLayout) findViewById(R.id.order_submit_result_title);
		titleLeftBtn = (ImageView) findViewById(R.id.title_left_btn);
		titleRightBtn = (Button) findViewById(R.id.title_right_btn);
		titleText = (TextView) findViewById(R.id.title_text);
		
		titleLeftBtn.setVisibility(View.GONE);
		titleRightBtn.setVisibility(View.GONE);
		titleText.setText("支付结果");
	}
	public void initView(){
		mOrderNum = (TextView) findViewById(R.id.order_submit_result_id_text);
		mOrderMoney = (TextView) findViewById(R.id.order_submit_result_money_text);
		mOrderAddress = (TextView) findViewById(R.id.order_submit_result_address_text);
		
		mHomeBtn = (Button) findViewById(R.id.order_submit_result_home_btn);
		mProfileBtn = (Button) findViewById(R.id.order_submit_result_profile_btn);
		mOrderPayTypeText = (TextView) findViewById(R.id.order_submit_result_paytype_text);
		
		LOG.d("支付结果页面的initView()方法被调用咯 ！！！！！！！！！！！！！！！！！！！！！！！！！！！！ ");
	}
	
	/**
	 * alipayResult must run first, because it sets the orderNum that getOrderInfo sends.
	 */
	public void initData(){
		alipayResult(intent);
		getOrderInfo();
	}
	/**
	 * 获取订单详细资料信息
	 */
	private void getOrderInfo(){
		LOG.d("结算结果订单编号为： "+orderNum);
		// The network-check callback ignores its result, so no message is shown when the device is
		// offline.
		ProtocolService.getInstance(WXPayEntryActivity.this).getOrderInfo(WXPayEntryActivity.this, orderNum,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LOG.d("支付操作后，查询订单详情及状态返回结果： " + response.toString());
						// Only restype 0 fills the screen, and the "list" array is parsed into
						// OrderBean objects. Failures are only logged.
						if (response.optInt("restype") == 0) {
							mOrderList = JSON.parseArray(response.optJSONArray("list").toString(), OrderBean.class);
							initOrderData();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,errorResponse);
						LOG.d("支付操作后，查询订单详情及状态返回结果失败了！！！！！！！！！！！！！！！！");
					}
				}, new OnCheckNetCallBack() {
					@Override
					public void checkNet(boolean isConnect) {

					}
				});

	}
	private void initOrderData(){
		// Only the first order in the list is shown.
		if(mOrderList != null && !mOrderList.isEmpty()){
			mOrderBean = mOrderList.get(0);
			if(mOrderBean != null){
				mOrderNum.setText(mOrderBean.getIndentNumber());
				mOrderMoney.setText(mOrderBean.getAmount()+"");
				mOrderAddress.setText(mOrderBean.getConsigneeaddress());
			
				sb = new StringBuilder();
				mOrderState = mOrderBean.getState();
				// Builds "<pay mode>(<state>)". For example, paymode 2 with state 2 gives
				// "微信支付(已支付)". A value with no case leaves its part empty, so paymode 5 with state
				// 1 gives "(未支付)".
				switch(mOrderBean.getPaymode()){
				case 1:
					sb.append("支付宝支付");
					break;
				case 2:
					sb.append("微信支付");
					break;
				case 3:
					sb.append("货到付款");
					break;
				}
				
				sb.append("(");
				switch (mOrderState) {
				case 1:
					sb.append("未支付");
					break;
				case 2:
					sb.append("已支付");
					break;
				case 3:
					sb.append("已发货");
					break;
				case 4:
					sb.append("已取消");
					break;
				}
				sb.append(")");
				mOrderPayTypeText.setText(sb.toString());
			}
		}
	}
	
	public void setListener(){
		mHomeBtn.setOnClickListener(this);
		mProfileBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Home opens MainActivity at index 0 and profile at index 4. Any click then finishes this
		// screen.
		switch(v.getId()){
		case R.id.order_submit_result_home_btn:
			MainActivity.actionMainActivity(WXPayEntryActivity.this, 0);
			break;
		case R.id.order_submit_result_profile_btn:
			MainActivity.actionMainActivity(WXPayEntryActivity.this, 4);
			break;
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // Back finishes this screen and consumes the event, so the parent class never sees it.
	     if(keyCode==KeyEvent.KEYCODE_BACK){
	    	 finish();
	    	 LOG.d("返回按钮："+getClass().getSimpleName());
	         return true;
	     }
	     return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((FlowerApplication)getApplication()).getActivityManager().popActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the Umeng analytics session with this app's key and channel. onPause ends it.
		MobclickAgent.onResume(this, Utils.getUmengKey(this), Utils.getChannel(this));
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
