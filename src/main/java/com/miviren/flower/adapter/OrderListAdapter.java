/*
 * Shows the products of an order as read-only rows. The constructor copies only the non-null items
 * whose type id is 1 into a private list. getView then reuses or inflates a row, looks up its
 * image and three text views, and fills them from the item at that position. Nothing here changes
 * the list after construction, so the rows stay as first built.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miviren.flower.R;
import com.miviren.flower.bean.Flowerpot;
import com.miviren.flower.bean.OrderProductBean;
import com.miviren.flower.bean.ProductDetail;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private Context ctx;
	
	int count = 0;

	private LayoutInflater mInflater;
	
	private List<OrderProductBean> mDataList;
	
	private Flowerpot mFlowerPot;
	
	
	private ProductDetail mFlower;

	
	public OrderListAdapter(Context context, ArrayList<OrderProductBean> list) {
		ctx=context;
		initData(list);
		mInflater= (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Builds a new list rather than holding the caller's, so later changes to the passed list do
	 * not reach the adapter. The argument must be non-null, since the loop iterates it directly.
	 */
	private void  initData(ArrayList<OrderProductBean> list) {
		
		mDataList=new ArrayList<OrderProductBean>();
		//筛选花数据
		for(OrderProductBean data:list) {
			// Null entries and every type id other than 1 are dropped, so positions count only
			// type-1 items; for example, types [1, 2, 1] give two rows.
			if(data!=null && data.getTypeid()==1) {
				mDataList.add(data);
			}
		}
	
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. bindData overwrites all four views, so nothing from
		// the earlier position remains unless the new item is null.
		View v = convertView == null ? mInflater.inflate(
				R.layout.order_buy_list_item, null) : convertView;
		return bindView(position, v, parent);
	}
	
	private View bindView(int position, View v,ViewGroup parent) {
		
		ImageView img=ViewHolder.get(v, R.id.order_product_img);
		TextView name=ViewHolder.get(v, R.id.order_product_name);
		TextView price=ViewHolder.get(v, R.id.order_product_vip_price_text);
		TextView number=ViewHolder.get(v, R.id.flower_number);
		
		bindData(position,parent,img,name,price,number);
		
		return v;
	}
	

	
	private void bindData(int position,ViewGroup parent, 
			ImageView img, TextView name, TextView price, TextView number) {
		
		OrderProductBean data=mDataList.get(position);
		
		if(data!=null){
			int type = data.getTypeid();
			
			switch(type) {
			case 1:
				LOG.d("立即购买flower的图片： " +data.getImg());
				ImageLoader.getInstance().displayImage(data.getImg(),img);
				name.setText(data.getName());
				// Price and quantity are joined into text: a price of 12.5 and a quantity of 3
				// show as "￥12.5元" and "共3件".
				price.setText("￥"+data.getPrice()+"元");
				number.setText("共"+data.getQuantity()+"件");
				break;
			case 2:
				
				LOG.d("立即购买花盆： " +data.toString());
				ImageLoader.getInstance().displayImage(data.getImg(),img);
				name.setText(data.getName());
				price.setText("￥"+data.getPrice()+"元");
				number.setText("共"+data.getQuantity()+"件");
				
				break;
			}
			
		}
	}

}
