/*
 * Shows one order's details. On each resume it reads the order number and a parcelled order from
 * the launching intent, fetches the order from the server, and fills the layout with its number,
 * amount, time, consignee, send time, payment line, status and product list. The order's state
 * decides whether the pay and cancel buttons show. Pay opens a bottom popup offering Alipay or
 * WeChat; both store the pay mode in preferences and charge the amount loaded with the order.
 * Cancel posts to the server, redraws the order as cancelled and broadcasts
 * OrderListFragment.ACTION_DATA_CHANGED. The no-network dialog built in initView is passed to the
 * adapter and shown when the cancel request finds no connection.
 */
package com.miviren.flower.activity.order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.activity.product.ProductDetailActivity;
import com.miviren.flower.adapter.OrderDetailAdapter;
import com.miviren.flower.alipay.AlipayUtils;
import com.miviren.flower.bean.OrderBean;
import com.miviren.flower.bean.OrderProductBean;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.callback.PayListener;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.SharedPreferencesUtil;
import com.miviren.flower.view.CustomAlertDialogBuilder;
import com.miviren.flower.view.FlowerListView;
import com.miviren.flower.wxapi.WXPayEntryActivity;
import com.miviren.flower.wxpay.WXPayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,DialogInterface.OnClickListener{
	private TextView mOrderNumText;
	private List<OrderProductBean> mOrderProductList;
	private OrderBean mOrderDetail;
	private List<OrderBean> mOrderList;
	private FlowerListView mOrderListView;
	private OrderDetailAdapter mAdapter;
	private TextView mOrderAmountText;
	private TextView mPayOrderText;
	private TextView mOrderTimeText;
	private TextView mOrderConsignee;
	private TextView mOrderAddress;
	private TextView mOrderPhone;
	private Button cancelBtn;
	private Button gotoPay;
	private int mPayMode;
	private String mPayModeText;
	private TextView mOrderState;
	private Dialog dialog;
	
	private String mOrderNum;
	private TextView mAddressText;
	private String mOrderDetailJson;
	
	private LinearLayout rl_bottom;
	private Button mPopReplyBtn;
	private EditText mReplyEdit;
	
	/**
	 * Amount charged by both payment paths; it stays 0 until a fetch succeeds and bindOrderData
	 * copies the order amount in.
	 */
	private float totalMoney;
	
	public static final int ORDER_TYPE_CART=1;
	public static final int ORDER_TYPE_BUY=2;
	// An order paid from here is stored as a cart order, as the order list does.
	private int ORDER_TYPE=ORDER_TYPE_CART;
	private View send_time_layout;
	private TextView mOrderSendTime;
	private TextView mOrderSendState;
	private View parentView;
    private HashMap<String,Object> requestParams;
	@Override
	public void onResume() {
		super.onResume();
		// Runs initData on every resume, so the intent is read again and the order is fetched
		// again each time the screen comes back, for example from another activity.
		initData();
	}
	@Override
	public void setTitle() {
		titleLayer=(RelativeLayout) findViewById(R.id.order_detail_title);
		super.setTitle();
	}
    @Override
	public void initTitle() {
    	titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
    	titleText.setText("订单详情");
    	titleText.setVisibility(View.VISIBLE);
    	titleRightBtn.setBackgroundColor(Color.parseColor("#00000000"));
    	titleRightBtn.setVisibility(View.GONE);
	}
    
	@Override
	public void initView() {
		// parentView is kept because the payment popup is anchored to it in click.
		parentView =  getLayoutInflater().inflate(R.layout.order_detail, null);   
		setContentView(parentView);
		mOrderListView = (FlowerListView) findViewById(R.id.order_detail_listview);
		mOrderNumText  = (TextView) findViewById(R.id.order_id_value);
		mOrderAmountText = (TextView) findViewById(R.id.order_amount_value);
		mPayOrderText = (TextView) findViewById(R.id.order_pay_value);
		mOrderTimeText = (TextView) findViewById(R.id.order_time_value);
		mOrderConsignee = (TextView) findViewById(R.id.order_consignee_value);
		mOrderAddress = (TextView) findViewById(R.id.order_address_value);
		mOrderPhone = (TextView) findViewById(R.id.order_phone_value);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		gotoPay = (Button) findViewById(R.id.gotoPay);
		
		mOrderState = (TextView) findViewById(R.id.order_state);
		mOrderSendState = (TextView) findViewById(R.id.send_order_state);
		mOrderSendTime =  (TextView) findViewById(R.id.order_send_time_text);
		send_time_layout = findViewById(R.id.send_time_layout);
		
		mPopReplyBtn=(Button) findViewById(R.id.btn_send);
		mReplyEdit=(EditText) findViewById(R.id.et_sendmessage);
		rl_bottom=(LinearLayout) findViewById(R.id.rl_bottom);
		// The reply bar starts hidden; it and its button and edit field are later handed to the
		// adapter.
		rl_bottom.setVisibility(View.GONE);
		
		// Both the dialog and the popup must exist before any data is bound, because the adapter
		// and the click handlers use them.
		noNetDialog();
		initPay();
	}

	@Override
	public void initData() {		
	    initOrderID();	
	    initOrderDetail();
	}
	private void initOrderDetail() {
		// The order number read from the intent keys this request. The network callback here is
		// empty, so a failed connection only logs and shows no dialog.
		ProtocolService.getOrderDetail(this, mOrderNum, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Only restype 0 counts as success. Only then is the list parsed, and only its
				// first order is bound.
				if (response.optInt("restype")==0) {//获取数据成功
					LOG.d("订单详情数据： "+response.toString());
					mOrderList = JSON.parseArray(response.optJSONArray("list").toString(), OrderBean.class);
					if (mOrderList != null && mOrderList.size() > 0) {
						mOrderDetail = mOrderList.get(0);
						LOG.d("订单详情："+mOrderList.toString());
						bindOrderData();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				LOG.d("请求订单详情失败了！！！");
			}
		}, new OnCheckNetCallBack() {
			@Override
			public void checkNet(boolean isConnect) {
			}
		});
	}

	private void initOrderID() {
		Intent intent = getIntent();
		if (intent!=null) {
			mOrderNum  = intent.getStringExtra("orderid");
			// The parcelled order is not drawn here, because bindOrderData runs only after a
			// successful fetch, which replaces it. Until then it is the order that the Alipay
			// result screens receive.
			mOrderDetail = intent.getParcelableExtra("order");
		}
	}
	private void bindOrderData() {
		if (mOrderDetail!=null) {
			totalMoney=mOrderDetail.getAmount();
			// Replaces the intent's order number with the server's indent number; cancel and both
			// payment paths use this value.
			mOrderNum=mOrderDetail.getIndentNumber();
			mOrderAmountText.setText(mOrderDetail.getAmount()+"");
			mOrderNumText.setText(mOrderNum);
			mOrderTimeText.setText(mOrderDetail.getDatetime());
			mOrderConsignee.setText(mOrderDetail.getConsignee());
			mOrderAddress.setText(mOrderDetail.getConsigneeaddress());
			mOrderPhone.setText(mOrderDetail.getConsigneephone());
			// The send-time row appears only for a non-empty send time and is never hidden again
			// in this class.
			if (!mOrderDetail.getSendtime().equals("")) {
				send_time_layout.setVisibility(View.VISIBLE);
				mOrderSendTime.setText(mOrderDetail.getSendtime());
			}
			initPayDetail();
			initOrderProductAdapter();
		}
	}
	private void initPayDetail() {
			// Pay modes map as 1 Alipay, 2 WeChat and 3 cash on delivery. Any other value leaves
			// mPayModeText as it was.
			mPayMode = mOrderDetail.getPaymode();
			switch (mPayMode) {
			case 1:
				mPayModeText  = "支付宝支付";
				break;
			case 2:
				mPayModeText  = "微信支付";
				break;
			case 3:
				mPayModeText  = "货到付款";
				break;
			default:
				break;
			}
			int state = mOrderDetail.getState();
			// States 1 to 3 keep the cancel button visible, and 4 and 5 hide it. State 1 shows pay
			// only for modes other than cash on delivery. For example, state 1 with mode 1 shows
			// the pay button and the line "支付宝支付(未支付)", while state 1 with mode 3 leaves the line
			// as "货到付款" with no suffix.
			switch (state) {
			case 1://未支付
				gotoPay.setVisibility(View.GONE);
				if (mPayMode!=3) {
					gotoPay.setVisibility(View.VISIBLE);
					//去支付
					gotoPay.setOnClickListener(this);
					bindPayState("未支付");
					mOrderState.setText("未支付");
					mOrderSendState.setText("未支付");
				}else {
					mOrderState.setText("货到付款");
					mOrderSendState.setText("货到付款");
				}
				cancelBtn.setVisibility(View.VISIBLE);
				break;
			case 2://已支付
				gotoPay.setVisibility(View.GONE);
				bindPayState("已支付");
				cancelBtn.setVisibility(View.VISIBLE);
				mOrderState.setText("已支付");
				mOrderSendState.setText("已支付");
				break;
			case 3://已发货
				gotoPay.setVisibility(View.GONE);
				bindPayState("已发货");
				cancelBtn.setVisibility(View.VISIBLE);
				mOrderState.setText("已发货");
				mOrderSendState.setText("已发货");
				break;
			case 4://已取消
				gotoPay.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				mOrderState.setText("已取消");
				mOrderSendState.setText("已取消");
				bindPayState("已取消");
				break;	
			// Signed orders get their label from a string resource and add no suffix to the pay
			// line.
			case 5://已签收
				gotoPay.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				mOrderState.setText(getResources().getString(R.string.order_state_finish));
				mOrderSendState.setText(getResources().getString(R.string.order_state_finish));
				break;	
			default:
				break;
			}
		// Written after the switch so that the suffix added by bindPayState is included.
		mPayOrderText.setText(mPayModeText);
	}
	private String bindPayState(String payState) {
		// Appends the state in brackets to the current mode text, so "微信支付" with "已支付" becomes
		// "微信支付(已支付)". Callers ignore the returned value.
		mPayModeText=mPayModeText+"("+payState+")";
		return mPayModeText;
	}
	private void initOrderProductAdapter() {
		// A fresh list on each bind keeps repeated fetches on resume from adding the items twice.
		// Commodities come before flowerpots, so adapter positions follow that order.
		mOrderProductList = new ArrayList<OrderProductBean>();
		List<OrderProductBean> commoditylist = mOrderDetail.getCommoditylist();
		List<OrderProductBean> flowerpotlist = mOrderDetail.getFlowerpotlist();
		
			if (commoditylist!=null && !commoditylist.isEmpty())
				mOrderProductList.addAll(commoditylist);
			if (flowerpotlist!=null && !flowerpotlist.isEmpty())
				mOrderProductList.addAll(flowerpotlist);
		// With no products at all, no adapter is set and the list keeps whatever it showed before.
		if (!mOrderProductList.isEmpty()) {
			// The adapter also receives the order state, the shared no-network dialog and the
			// hidden reply widgets.
			mAdapter = new OrderDetailAdapter(ctx, rl_bottom, dialog, mPopReplyBtn, mReplyEdit, mOrderProductList, mOrderDetail.getState());
			mOrderListView.setAdapter(mAdapter);
			// Sizes the list view from its rows, so it has to follow setAdapter.
			FlowerUtils.setListViewHeightBasedOnChildren(mOrderListView);
		}
	}

	@Override
	public void setListener() {
		mOrderListView.setOnItemClickListener(this);
		cancelBtn.setOnClickListener(this);
		gotoPay.setOnClickListener(this);
	}

	@Override
	public void click(View v) {
		// Both cases arrive through the listeners registered in setListener and initPayDetail.
		switch (v.getId()) {
		case R.id.gotoPay:
			//跳转至支付界面
			ll_popup.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.cancelBtn:
			//取消订单
			cancelOrder();
			break;
		default:
			break;
		}
	}

	private void noNetDialog() {
		// The dialog's only button calls onClick at the end of this class, which just dismisses
		// it.
		dialog = new CustomAlertDialogBuilder(ctx).setTitle(ctx.getString(R.string.dialog_title))
		        .setMessage(ctx.getString(R.string.no_net_connet))
		        .setPositiveButton(getString(R.string.btn_ok), this)
		        .create();
	}
	private void cancelOrder() {
		ProtocolService.getInstance(this).cancelOrder(ctx, mOrderNum,new JsonHttpResponseHandler(){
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
				// restype 0 means the server accepted the cancel; any other value or an HTTP
				// failure shows the same retry toast.
				if (response.optInt("restype")==0) {//获取数据成功
					LOG.d("取消订单： "+response.toString());
					Toast.makeText(ctx, "已取消订单", Toast.LENGTH_SHORT).show();
					// Redrawn as a cancelled order, the pay line included.
					mOrderDetail.setState(4);
					initPayDetail();
					Intent intentAction=new Intent();
					// Broadcasts the change, because the list screen shows this order too.
					intentAction.setAction(OrderListFragment.ACTION_DATA_CHANGED);
					sendBroadcast(intentAction);
				}else
					Toast.makeText(ctx, "取消订单失败，请稍候重试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(OrderDetailActivity.this.ctx, "取消订单失败，请稍候重试", Toast.LENGTH_SHORT).show();
			}
		},new OnCheckNetCallBack() {
			@Override
			public void checkNet(boolean isConnect) {
				// Only a missing connection shows the dialog; a connected but failed request falls
				// through to the toasts above.
				if (!isConnect) {
					dialog.show();
				}
			}
		});
	}
    public void initPay() {
	    	// The popup is built once, from initView, and is reused on every pay tap.
	    	pop = new PopupWindow(ctx);
	    	View view =  ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_popupwindows, null);
			 ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			 
				pop.setWidth(LayoutParams.MATCH_PARENT);
				pop.setHeight(LayoutParams.WRAP_CONTENT);
				// A background drawable together with outside-touchable lets a touch outside the
				// popup dismiss it.
				pop.setBackgroundDrawable(new BitmapDrawable());
				pop.setFocusable(true);	
				pop.setOutsideTouchable(true);
				pop.setContentView(view);
				RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
				Button alipayBtn = (Button) view .findViewById(R.id.item_popupwindows_camera);
				alipayBtn.setText("支付宝支付");
				Button wxpayBtn = (Button) view.findViewById(R.id.item_popupwindows_Photo);
				wxpayBtn.setText("微信支付");
				Button closeBtn = (Button) view .findViewById(R.id.item_popupwindows_cancel);
				// A tap on the popup's root layout closes it the same way as the close button.
				parent.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});
				//支付宝支付
				alipayBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {		
						// Uses mOrderNum at tap time, which is the server's indent number once the
						// order has loaded.
						payByAlipay(mOrderNum);
						pop.dismiss();
						ll_popup.clearAnimation();			
					}
				});
				//微信支付
				wxpayBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						payByWX(mOrderNum);
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});
				//关闭窗口
				closeBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});
	    }
	private PopupWindow pop = null;
    private LinearLayout ll_popup;
		//微信支付
	    private void payByWX(String orderNum){
	    	// Only the WeChat path records the order locally with ORDER_TYPE before paying. It
	    	// also saves the pay mode and order id to preferences, and nothing in this class waits
	    	// for the WeChat result.
	    	FlowerDBService.instance(this).subumitOrder(orderNum, OrderDetailActivity.this.ORDER_TYPE);
	    	SharedPreferencesUtil.getInstance(this).putInt("paymode", OrderPreViewActivity.PAYMODE_WEIXIN);
	    	SharedPreferencesUtil.getInstance(this).putString("orderid", orderNum);
	    	WXPayUtils.instance(this).pay(orderNum, totalMoney);
	    }
		//支付宝支付
		private void payByAlipay(final String orderNum){
			// Alipay saves only the pay mode; its result comes back through the listener below.
			SharedPreferencesUtil.getInstance(this).putInt("paymode", OrderPreViewActivity.PAYMODE_ALIPAY);
			AlipayUtils.instance(this, new PayListener() {
				@Override
				public void paySuccess() {
					LOG.d("支付宝支付成功，回调接口！！！！");
					// On success, forwards to WXPayEntryActivity with paytype 1, result 0, the
					// order and this activity's name, then closes this screen.
					Intent intent=new Intent(OrderDetailActivity.this, WXPayEntryActivity.class);
					intent.putExtra("orderType", OrderDetailActivity.this.ORDER_TYPE);
					intent.putExtra("paytype", 1);
					intent.putExtra("result", 0);
					intent.putExtra("orderid", orderNum);
					intent.putExtra("order", OrderDetailActivity.this.mOrderDetail);
					intent.putExtra("activity", "OrderDetailActivity");
	    			startActivity(intent);
	    			OrderDetailActivity.this.finish();
				}
				@Override
				public void payFail() {
					LOG.d("支付宝支付失败！！！！");
					// Failure forwards to the same screen with result 1 and no paytype, then also
					// closes this screen.
					Intent intent=new Intent(OrderDetailActivity.this, WXPayEntryActivity.class);
					intent.putExtra("orderType", OrderDetailActivity.this.ORDER_TYPE);
					intent.putExtra("result", 1);
					intent.putExtra("orderid", orderNum);
					intent.putExtra("order", OrderDetailActivity.this.mOrderDetail);
					intent.putExtra("activity", "OrderDetailActivity");
	    			startActivity(intent);
	    			OrderDetailActivity.this.finish();
				}
				@Override
				public void paying() {
					// A pending result only shows a toast and keeps this screen open.
					FlowerUtils.showLongToast(OrderDetailActivity.this, "支付宝支付中，请等待支付结果！");
					LOG.d("支付宝支付中，请等待支付结果，关注订单状态！！！！");
				}
	        	  
			}).pay(orderNum, totalMoney);
		}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 // Positions index the merged list, commodities first; only the product id is passed on,
		 // as "pid".
		 OrderProductBean product = (OrderProductBean) mAdapter.getItem(position);
		 if(product!=null){
	    	// 跳转到商品详情界面
	    	Intent intent = new Intent(this,ProductDetailActivity.class);
	    	intent.putExtra("pid", product.getId());
	    	startActivity(intent);
	    }
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Shared button handler for the no-network dialog; it only dismisses it.
		dialog.dismiss();
	}
}
