/*
 * Renders a product list whose rows show image, name, description and price, with add and clear
 * methods for the caller to append pages or empty it. The adapter holds the caller's list itself,
 * so add and clear change that same list and then notify the view to redraw. getView reuses or
 * inflates a row, looks up its four views and fills them from the product at that position.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.miviren.flower.R;
import com.miviren.flower.bean.Product;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表适配器
 * 
 * 
 */
public class ProductListAdapter extends BaseAdapter {

	private Context mContext;
	private final LayoutInflater mLayoutInflater;
	private List<Product> mDataList;
	private DisplayImageOptions options;
	private SimpleBitmapDisplayer mSimpleBitmapDisplayer;

	public ProductListAdapter(Context context, ArrayList<Product> list) {

		mContext = context;
		mDataList = list;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.delayBeforeLoading(1000)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageForEmptyUri(R.drawable.pic_default)
				.showImageOnFail(R.drawable.pic_default)
				.handler(new Handler()).build();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView == null ? mLayoutInflater.inflate(
				R.layout.product_list_item, null) : convertView;
		return bindView(position, v, parent);
	}

	private View bindView(int position, View v, ViewGroup parent) {

		ImageView img = ViewHolder.get(v, R.id.product_item_img);
		TextView name = ViewHolder.get(v, R.id.product_item_name);
		TextView price = ViewHolder.get(v, R.id.product_item_price);
		TextView desc = ViewHolder.get(v, R.id.product_item_desc);

		bindData(position, img, name, desc, price, parent);

		return v;
	}

	private void bindData(int position, ImageView img, TextView name,
			TextView desc, TextView price, ViewGroup parent) {

		Product data = mDataList.get(position);

		if (data != null) {

			// The image view is tagged with its URL. The search of the parent for a view with that
			// tag is only logged and does not change what is shown.
			img.setTag(data.getImgurl());
			ImageView tagImg = (ImageView) parent.findViewWithTag(data
					.getImgurl());
			if (tagImg != null) {
				LOG.d("商品列表显示图片TAG： " + tagImg.getTag());
			} else {
				LOG.d("商品列表显示图片TAG： null");
			}

			ImageLoader.getInstance().displayImage(data.getImgurl(), img);
			// 商品名称
			name.setText(data.getName());
			// 商品描述
			desc.setText(data.getDescribe());
			// 商品价格
			price.setText("￥" + data.getPrice());
		}

	}

	/**
	 * 添加集合数据到列表中
	 */
	public void add(ArrayList<Product> list) {
		// A null argument or a null held list leaves the data unchanged, but the view is still
		// notified.
		if (list != null && mDataList != null) {
			mDataList.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 清理当前集合数据
	 */
	public void clear() {
		// Clearing also empties the caller's own list, since the adapter holds that same object.
		if (mDataList != null) {
			mDataList.clear();
		}
		this.notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		// A null list from the constructor gives zero rows, so the adapter can be attached before
		// any data arrives.
		return mDataList == null ? 0 : mDataList.size();
	}

	
	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList
				.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}
}
