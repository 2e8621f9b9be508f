/*
 * Shows a list of orders as rows, and lets the user pay an order from its row. Each row is filled
 * with the order's fields and then gets one horizontal image, name and quantity entry for every
 * commodity and flowerpot item. The constructor builds one payment popup, and every row shares it.
 * A row's pay button stores that row's order in mOrderBean and shows the popup, and the popup's
 * two payment buttons read that field. Each payment path saves the chosen mode in shared
 * preferences before calling the payment helper. A scroll listener pauses image loading while the
 * list moves.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.miviren.flower.R;
import com.miviren.flower.activity.order.OrderPreViewActivity;
import com.miviren.flower.alipay.AlipayUtils;
import com.miviren.flower.bean.OrderBean;
import com.miviren.flower.bean.OrderProductBean;
import com.miviren.flower.callback.PayListener;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.ScreenManager;
import com.miviren.flower.utils.SharedPreferencesUtil;
import com.miviren.flower.utils.Utils;
import com.miviren.flower.view.ViewHolder;
import com.miviren.flower.wxapi.WXPayEntryActivity;
import com.miviren.flower.wxpay.WXPayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context ctx;
	private List<OrderBean> mOrderList;
	private ListView mListView;
	/**
	 * Shared popup that initPay builds once; every row's pay button shows this same instance.
	 */
	private PopupWindow pop=null;
	private LinearLayout ll_popup;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Order whose pay button was tapped last; the popup's payment listeners read it, so it must be
	 * set before the popup is shown.
	 */
	private OrderBean mOrderBean;

	/**
	 * The list reference is kept as given, so clear, reset and add change the caller's list in
	 * place. If the inflater lookup throws, the constructor returns early and leaves the image
	 * loader, options and popup unset.
	 */
	public OrderAdapter(Context ctx, ListView listView,
			List<OrderBean> mOrderList) {
		super();
		this.ctx = ctx;
		this.mOrderList = mOrderList;
		try {
			this.mInflater = (LayoutInflater) this.ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
			return;
		}
		mListView = listView;
		imageLoader = ImageLoader.getInstance();
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Image loading waits 1000 ms before it starts and caches in memory and on disc. It shows
		// pic_default when the URL is empty or loading fails.
		options = new DisplayImageOptions.Builder()
		.delayBeforeLoading(1000)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new SimpleBitmapDisplayer())
		.showImageForEmptyUri(R.drawable.pic_default)
		.showImageOnFail(R.drawable.pic_default)
		.handler(new Handler())
		.build();
		// Installed here so image loading is paused and resumed as the list scrolls; see
		// onScrollListener below.
		mListView.setOnScrollListener(onScrollListener);
		initPay();
	}
	
	@Override
	public int getCount() {
			return (mOrderList == null) ? 0 : mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns null; otherwise an out-of-range position fails in
		// List.get.
		return (mOrderList == null) ? null :  mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so product_layout always starts empty and
		// bindProduct's added views never stack onto an earlier order's items.
		convertView = mInflater.inflate(R.layout.order_list_item, null);
		return bindView(position, convertView);
	}

	private View bindView(int position, View convertView) {
		TextView orderType = ViewHolder.get(convertView, R.id.order_type_text);
		TextView orderStatus = ViewHolder.get(convertView, R.id.order_status);
		TextView orderNum = ViewHolder.get(convertView, R.id.order_num_text);
		TextView orderMoney = ViewHolder.get(convertView, R.id.order_money_text);
		TextView orderIntegral = ViewHolder.get(convertView, R.id.order_integral_text);
		TextView orderValid = ViewHolder.get(convertView, R.id.order_valid_text);
		TextView orderValidText = ViewHolder.get(convertView, R.id.order_valid_time);
		TextView orderDate = ViewHolder.get(convertView, R.id.order_time_text);
		TextView gotoPay = ViewHolder.get(convertView, R.id.gotoPay);
		bindData(position, orderType, orderStatus, orderNum, orderMoney,orderIntegral, orderValid,orderValidText, orderDate,gotoPay);
		LinearLayout product_layout = ViewHolder.get(convertView, R.id.product_layout);
		bindProduct(position, convertView, product_layout);
		return convertView;
	}
	
	/**
	 * Builds the item views in code, first for commodities and then for flowerpots, and appends
	 * them to product_layout. A null list is skipped. Images are 200 by 200 raw pixels, not dp. In
	 * the commodity loop the text column gets 10 dp padding; in the flowerpot loop it gets none.
	 */
	@SuppressWarnings("deprecation")
	private void bindProduct(int position, View convertView,
			LinearLayout product_layout) {
		OrderBean order = mOrderList.get(position);
		LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(  
				200,200);
		// Converted once and reused, both for text padding and for the gap between items.
		int padding10 = Utils.dip2px(ctx, 10);
		List<OrderProductBean> orderProductList = order.getCommoditylist();
		if(orderProductList != null){
			for(int i =0 ; i<orderProductList.size() ; i++){
				OrderProductBean productBean = orderProductList.get(i);
				LinearLayout item = new LinearLayout(ctx);
				item.setOrientation(LinearLayout.HORIZONTAL);
				ImageView productImg = new ImageView(ctx);
				productImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				productImg.setLayoutParams(ivLp);
				imageLoader.displayImage(productBean.getImgurl(),productImg, options);
				LinearLayout item_child = new LinearLayout(ctx);
				item_child.setPadding(padding10, padding10, padding10, padding10);
				item_child.setOrientation(LinearLayout.VERTICAL);
				TextView productName = new TextView(ctx);
				productName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				productName.setTextColor(0xff666666);
				productName.setText(productBean.getName());
				TextView productNum = new TextView(ctx);
				productNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				productNum.setTextColor(0xff666666);
				// A quantity of 3 is shown as "x3".
				productNum.setText("x"+productBean.getQuantity());
				item_child.addView(productName);
				item_child.addView(productNum);
				item.addView(productImg);
				item.addView(item_child);
				// Only items after the first in each list get a 10 dp top gap, so the first entry
				// sits flush.
				if( i != 0){
					item.setPadding(0, padding10, 0, 0);
				}
				product_layout.addView(item);
			}
		}
		
		List<OrderProductBean> orderFlowerPList = order.getFlowerpotlist();
		if(orderFlowerPList != null){
			for(int i =0 ; i<orderFlowerPList.size() ; i++){
				OrderProductBean productBean = orderFlowerPList.get(i);
				LinearLayout item = new LinearLayout(ctx);
				item.setOrientation(LinearLayout.HORIZONTAL);
				ImageView productImg = new ImageView(ctx);
				productImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				productImg.setLayoutParams(ivLp);
				imageLoader.displayImage(productBean.getImgurl(),productImg, options);
				LinearLayout item_child = new LinearLayout(ctx);
				item_child.setOrientation(LinearLayout.VERTICAL);
				TextView productName = new TextView(ctx);
				productName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				productName.setTextColor(0xff666666);
				productName.setText(productBean.getName());
				TextView productNum = new TextView(ctx);
				productNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				productNum.setTextColor(0xff666666);
				productNum.setText("x"+productBean.getQuantity());
				item_child.addView(productName);
				item_child.addView(productNum);
				item.addView(productImg);
				item.addView(item_child);
				if( i != 0){
					item.setPadding(0, padding10, 0, 0);
				}
				product_layout.addView(item);
			}
		}
	}

	private void bindData(final int position, TextView orderType,
			TextView orderStatus, TextView orderNum, TextView orderMoney , TextView orderIntegral,
			TextView orderValid,TextView orderValidText , TextView orderDate, final TextView goToPay) {
		final OrderBean order = mOrderList.get(position);
		// A null order leaves the row showing its inflated defaults and gives the pay button no
		// listener.
		if(order != null){
			orderType.setText(setType(orderType,orderValid,orderValidText,order));
			orderStatus.setText(setState(orderStatus, order));
			orderNum.setText("X "+order.getIndentNumber());
			// String.valueOf on a whole amount ends in ".0", which is stripped. For example, 25.0
			// gives "25.0" and then "￥25", while 25.5 stays "￥25.5".
			String money = String.valueOf(order.getAmount());
			if(money.endsWith(".0")){
				money = money.replace(".0", "");
			}
			orderMoney.setText("￥"+money);
			orderIntegral.setText(String.valueOf(order.getIntegral()));
			orderDate.setText(order.getDatetime());
			// The pay button shows only when the state is 1 and the pay mode is not 3; otherwise
			// it is removed from the layout.
			if(order.getState() == 1 
					&& order.getPaymode() != 3){
				goToPay.setVisibility(View.VISIBLE);
			}else{
				goToPay.setVisibility(View.GONE);
			}
			// The listener captures this row's final order, so each button pays the order it was
			// bound with.
			goToPay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Set before the popup appears, so the Alipay and WeChat buttons in the shared
					// popup act on this order.
					mOrderBean = order;
					ll_popup.startAnimation(AnimationUtils.loadAnimation(ctx,
							R.anim.activity_translate_in));
					pop.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
				}
			});
		}
	}
	/**
	 * Called once from the constructor; it needs mInflater and ctx to be set already. The
	 * background drawable together with outside-touchable lets taps outside the popup close it.
	 */
	public void initPay(){
		pop = new PopupWindow(ctx);
		View view = mInflater.inflate(
				R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) view
				.findViewById(R.id.ll_popup);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent);
		// Buttons from a generic popup layout are reused and relabelled for the two payment
		// routes.
		Button alipayBtn = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		alipayBtn.setText("支付宝支付");
		Button wxpayBtn = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		wxpayBtn.setText("微信支付");
		Button closeBtn = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		
		// Tapping the backdrop closes the popup. Each dismiss path also clears the slide-in
		// animation that the pay button started on ll_popup.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		alipayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Payment starts first, with the order stored by the pay button, and the popup is
				// dismissed after.
				payByAlipay(mOrderBean);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		wxpayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payByWX(mOrderBean);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	
	/**
	 * Routes an order to a payment method only when its state is 1. Pay modes 0 and 1 go to Alipay
	 * and 2 goes to WeChat; 3 and any other value do nothing.
	 */
	private void initPayDetail(final OrderBean order){
		final int payMode = order.getPaymode();
		if(order.getState() == 1 ){
			switch (payMode) {
			case 0:
				payByAlipay(order);
				break;
			case 1:
				payByAlipay(order);
				break;
			case 2:
				payByWX(order);
				break;
			case 3:
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Marks the order in the local database with subumitOrder(id, 1). It then saves the WeChat pay
	 * mode and the order id in preferences and starts payment with the order number and amount.
	 */
	private void payByWX(OrderBean order) {
		FlowerDBService.instance(ctx).subumitOrder(order.getIndentNumber(), 1);
		SharedPreferencesUtil.getInstance(ctx).putInt("paymode", OrderPreViewActivity.PAYMODE_WEIXIN);
		SharedPreferencesUtil.getInstance(ctx).putString("orderid", order.getIndentNumber());
		WXPayUtils.instance(ctx).pay(order.getIndentNumber(),order.getAmount());
	}

	/**
	 * Saves only the Alipay pay mode in preferences; the order id travels in the result intents
	 * instead. Success and failure both open WXPayEntryActivity with orderType 1 and then call
	 * finishOrderMain. Success adds paytype 1 and result 0; failure adds result 1 and no paytype.
	 */
	private void payByAlipay(final OrderBean order) {
		SharedPreferencesUtil.getInstance(ctx).putInt("paymode", OrderPreViewActivity.PAYMODE_ALIPAY);
		AlipayUtils.instance(ctx, new PayListener() {

			@Override
			public void paySuccess() {
				LOG.d("支付宝支付成功，回调接口！！！！");
				Intent intent = new Intent(ctx, WXPayEntryActivity.class);
				intent.putExtra("orderType", 1);
				intent.putExtra("paytype", 1);
				intent.putExtra("result", 0);
				intent.putExtra("orderid",order.getIndentNumber());
				ctx.startActivity(intent);
				ScreenManager.getScreenManager().finishOrderMain();
				
			}

			@Override
			public void payFail() {
				LOG.d("支付宝支付失败！！！！");
				Intent intent = new Intent(ctx, WXPayEntryActivity.class);
				intent.putExtra("orderType", 1);
				intent.putExtra("result", 1);
				intent.putExtra("orderid",order.getIndentNumber());
				ctx.startActivity(intent);
				ScreenManager.getScreenManager().finishOrderMain();
			}

			@Override
			public void paying() {
				// The pending state only shows a toast and logs; no result screen opens.
				FlowerUtils.showLongToast(ctx, "支付宝支付中，请等待支付结果！");
				LOG.d("支付宝支付中，请等待支付结果，关注订单状态！！！！");
			}
		}).pay(order.getIndentNumber(),order.getAmount());
	}

	/**
	 * Maps states 1 to 5 onto string resources; any other state gives an empty label.
	 */
	private String setState(TextView orderStatus ,OrderBean order) {
		String state = "";
		switch (order.getState()) {
		case 1:
			state = ctx.getResources().getString(R.string.order_state_nopay);
			break;
		case 2:
			state =ctx.getResources().getString(R.string.order_state_pay);
			break;
		case 3: // 发货
			state = ctx.getResources().getString(R.string.order_state_send);
			break;
		case 4: //取消订单
			state = ctx.getResources().getString(R.string.order_state_cancel);
			break;
		case 5: //已完成
			state = ctx.getResources().getString(R.string.order_state_finish);
			break;
		}
		
		return state;
	}

	/**
	 * Type 1 hides both validity views. Type 2 shows them through setValid. Any other type returns
	 * an empty label and leaves the validity views as inflated.
	 */
	private String setType(TextView orderType , TextView orderValid,TextView orderValidText, OrderBean order) {
		String type = "";
		switch (order.getType()) {
		case 1: // 购买
			type = ctx.getResources().getString(R.string.order_type_sale);
			orderValid.setVisibility(View.GONE);
			orderValidText.setVisibility(View.GONE);
			break;
		case 2: // 租赁
			type =ctx.getResources().getString(R.string.order_type_rent);
			setValid(order,orderValid,orderValidText);
			break;
		}
		
		return type;
	}

	/**
	 * Parses the order's datetime string with the Date(String) constructor and shows only its date
	 * part as yyyy-MM-dd. A string that constructor cannot parse throws IllegalArgumentException
	 * out of getView.
	 */
	private void setValid(OrderBean order, TextView orderValid, TextView orderValidText) {
		orderValid.setVisibility(View.VISIBLE);
		orderValidText.setVisibility(View.VISIBLE);
		String datetime = order.getDatetime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		Date date = new Date(datetime);
		String valid = format.format(date);
		orderValid.setText(valid);
	}

	/**
	 * Empties the shared list in place and redraws; a null list does nothing.
	 */
	public void clear() {
		if (mOrderList != null) {
			mOrderList.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * A null or empty argument keeps the current rows and only redraws. Otherwise the old rows are
	 * replaced by the new ones.
	 */
	public void reset(List<OrderBean> list) {
		if (list != null && !list.isEmpty()) {
			clear();
			mOrderList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends a page of orders; a null or empty page, or a null backing list, only redraws.
	 */
	public void add(List<OrderBean> list) {
		if (list != null && !list.isEmpty()) {
			if ( mOrderList != null ) {
				mOrderList.addAll(list);
			}
		}
		notifyDataSetChanged();
	}
	
	// Pauses image loading while the list is scrolling
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
	    @Override  
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	        // Touch scrolling and flinging both pause loading, and idle resumes it. Rows bound
	        // during a scroll get their images once the list settles.
	        switch (scrollState) {
			case SCROLL_STATE_FLING:
				imageLoader.pause();
				break;
			case SCROLL_STATE_IDLE:
				imageLoader.resume();
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				imageLoader.pause();
				break;
	        }
	    }
	    // Left empty; the interface requires it and only state changes matter here.
	    @Override  
	    public void onScroll(AbsListView view, int firstVisibleItem,  
	            int visibleItemCount, int totalItemCount) {  
	    }  
	};
}
