/*
 * Fills a grid of recommended plants with image, name, description, price and a price label, and
 * pauses image loading while the grid scrolls. The constructor keeps the caller's list, which
 * getList returns, and registers a scroll listener on the grid, replacing any listener set there
 * before. Each cell shows the price without a trailing ".0". It is labelled as a member price
 * unless the price type is "3", which marks a special price.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.miviren.flower.R;
import com.miviren.flower.bean.FlowerBean;
import com.miviren.flower.view.ViewHolder;

import java.util.ArrayList;

/**
 * 
 * 推荐绿植列表适配器
 * 
 *
 */
public class RecommedAdapter extends BaseAdapter {
	
	private Context ctx;
	
	private ImageLoader imageLoader;
	
	private GridView mGridView;

	private LayoutInflater mInflater;
	
	private DisplayImageOptions options;
	
	private ArrayList<FlowerBean> mRecommendList;
	
	public ArrayList<FlowerBean> getList() {
		return mRecommendList;
	}

	public RecommedAdapter(Context context,GridView gridView,ArrayList<FlowerBean> list) {
		
		ctx=context;
		mRecommendList=list;
		mGridView=gridView;
		
		imageLoader=ImageLoader.getInstance();
		
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		options=new DisplayImageOptions.Builder()
		.delayBeforeLoading(1000)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new SimpleBitmapDisplayer())
		.showImageForEmptyUri(R.drawable.pic_default)
		.showImageOnFail(R.drawable.pic_default)
		.handler(new Handler())
		.build();
		
		// From here on, the grid's scroll events reach onScrollListener. A later
		// setOnScrollListener call on the grid would replace it and stop the pausing.
		mGridView.setOnScrollListener(onScrollListener);
	}

	@Override
	public int getCount() {
		return mRecommendList==null?0:mRecommendList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecommendList==null?null:mRecommendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position,convertView);
	}

	private View bindView(int position, View v) {
		
		if (v == null) {
			v = mInflater.inflate(R.layout.recommend_grid_item, null);
        }
		
		ImageView img=ViewHolder.get(v,R.id.recommend_item_img);
		TextView name=ViewHolder.get(v, R.id.recommend_item_name);
		TextView desc=ViewHolder.get(v, R.id.recommend_item_desc);
		TextView price=ViewHolder.get(v, R.id.recommend_item_price);
		TextView priceType=ViewHolder.get(v, R.id.price_type);
		
		bindData(position,img,name,desc,price,priceType);
		
		return v;
	}
	
	private void bindData(int position,ImageView img,
			TextView name,TextView desc,TextView price,TextView priceType) {
		
		FlowerBean data=mRecommendList.get(position);
		
		if(data!=null){
			
			String imgUrl=data.getImgurl();
			
			// An empty or null URL clears the image, so a recycled cell does not keep its previous
			// item's picture.
			if(!TextUtils.isEmpty(imgUrl)) {
				imageLoader.displayImage(imgUrl, img);
			}else {
				img.setImageBitmap(null);
			}
			
			name.setText(data.getName());
			desc.setText(data.getDescribe());
			String pricevalue =String.valueOf(data.getPrice());
			// Whole prices lose their decimal part: a value printing as "25.0" becomes "25", while
			// "25.5" is left as it is.
			if(pricevalue.endsWith(".0")) {
				pricevalue=pricevalue.substring(0,pricevalue.length()-2);
			}
			
			//pricetype 3：特价商品
			priceType.setText("会员价");
			// The member-price label and the price are set first as defaults, which resets a
			// recycled cell before the special-price case is tried.
			price.setText("￥"+pricevalue);
			try {
				// A null price type throws inside the try, and the catch keeps the member-price
				// label.
				if(data.getPricetype().equals("3")) {
					price.setText("￥"+pricevalue);
					priceType.setText("特价");
				}	
			} catch (Exception e) {
				price.setText("￥"+pricevalue);
			}
			
		}
	}
	
	AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Loading resumes only when scrolling stops; touch scrolling and flinging both
				// pause it, so queued images start once the grid is idle.
				imageLoader.resume();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				imageLoader.pause();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				imageLoader.pause();
				break;
			default:break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			
		}
	};
}
