/*
 * Lists an order's products with image, price, points and quantity. A comment button appears only
 * when the state mode is 5. The screen passes in its bottom reply bar, reply box, send button and
 * no-network dialog, and all rows share them. Tapping a row's comment button stores that product,
 * shows the bar and toggles the keyboard. The send button then posts the trimmed text for that
 * product through ProtocolService.
 */
package com.miviren.flower.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miviren.flower.R;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.OrderProductBean;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.view.ViewHolder;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderDetailAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mInflater;
	private View rl_bottom;
	private Dialog dialog;
	private Button mPopReplyBtn;
	private EditText mReplyEdit;
	private List<OrderProductBean> mDataList;
	/**
	 * Order state passed in by the screen; only 5 makes comment buttons visible.
	 */
	private int mStateMode = 0;
	/**
	 * Product whose comment button was tapped last; comment sets it and the send button reads it.
	 */
	private OrderProductBean mCommentProduct;
	public OrderDetailAdapter(Context ctx , View rl_bottom , Dialog dialog , Button surebtn , EditText commentEdit , 
			List<OrderProductBean> mDataList ,int mStateMode){
		this.ctx = ctx;
		this.rl_bottom = rl_bottom;
		this.dialog = dialog;
		this.mPopReplyBtn = surebtn;
		this.mReplyEdit = commentEdit;
		this.mDataList = mDataList;
		this.mStateMode = mStateMode;
		this.mInflater = (LayoutInflater) this.ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return (mDataList == null) ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mDataList == null) ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. Every field, the comment visibility and the listener are set
		// again on each bind, so no earlier product's values remain.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_detail_item, null);
		}
		ImageView img = ViewHolder.get(convertView, R.id.order_detail_item_img);
		TextView name = ViewHolder.get(convertView, R.id.order_detail_item_name);
		TextView price = ViewHolder.get(convertView, R.id.order_detail_item_price);
		TextView integral = ViewHolder.get(convertView, R.id.order_detail_item_integral_value);
		TextView quantity = ViewHolder.get(convertView, R.id.order_detail_item_count_text);
		Button comment = ViewHolder.get(convertView, R.id.comment);
		final OrderProductBean product = mDataList.get(position);
		if(product != null){
			ImageLoader.getInstance().displayImage(product.getImgurl(), img);
			name.setText(product.getName());
			String priceValue =String.valueOf(product.getPrice());
			// Trims a trailing ".0", so a price of 12.0 gives "12.0" and then "￥12", while 12.5 is
			// kept.
			if(priceValue.endsWith(".0")){
				priceValue = priceValue.substring(0,priceValue.length()-2);
			}
			price.setText("￥"+priceValue);
			integral.setText(String.valueOf(product.getIntergral()));
			quantity.setText(String.valueOf(product.getQuantity()));
		}
		if(mStateMode == 5){
			comment.setVisibility(View.VISIBLE);
		}else{
			comment.setVisibility(View.GONE);
		}
		comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	comment(product);
			}
		});
		// The shared send button gets a new listener on every bind. Each one reads the same
		// fields, so the last one set behaves like the rest.
		mPopReplyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Sends the trimmed text from the screen's reply box as a comment on the product
            	// whose comment button was tapped.
            	addComment(mCommentProduct.getId(), mReplyEdit.getText().toString().trim());
			}
		});
		return convertView;
	}
	private void comment(OrderProductBean product) {
		mCommentProduct = product;
		// The bar is only shown here, never hidden; dismissReplayView hides it.
		if (rl_bottom.getVisibility() == View.GONE) {
			rl_bottom.setVisibility(View.VISIBLE);
		}
		openInput();
	}
	public void dismissReplayView() {
		if (rl_bottom.getVisibility() == View.VISIBLE) {
			rl_bottom.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts the comment with the user id taken from the application. The toast appears only when
	 * the response's restype is 0; other responses and HTTP failures show nothing. If the network
	 * check reports no connection, the dialog passed to the constructor is shown. Empty text is
	 * rejected with a toast and the bar is hidden before any request is made.
	 */
	private void addComment(final String productid,final String body) {
		if(TextUtils.isEmpty(body)){
			FlowerUtils.showLongToast(ctx, "评论的内容不能为空！！！");
			dismissReplayView();
			return;
		}
		ProtocolService.getInstance(ctx).addFlowerCommend(ctx, FlowerApplication.getInstance().user.getId(), 
				productid, body, 
				new JsonHttpResponseHandler(){
					
                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if(response.optInt("restype") == 0){
                            LOG.d("添加评论： " + response.toString());
                            Toast.makeText(ctx, "评论完成", Toast.LENGTH_SHORT).show();
                        }
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                        
                }, new OnCheckNetCallBack() {
					
					@Override
					public void checkNet(boolean isConnect) {
						if(!isConnect){
							dialog.show();
						}
					}
				});
	}
	private void openInput() {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it open, so a
        // keyboard that is already open would close.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
