/*
 * Feeds a grid of search results that shows either care-knowledge entries or flower products.
 * Which one is chosen once in the constructor, by which of the two lists is null. The resulting
 * type field then drives getCount, getItem and getView, and getView inflates the matching layout
 * and hands the row to the knowledge or product binder. A scroll listener installed on the grid
 * pauses the shared image loader while the grid moves. Product rows use the delayed, cached
 * display options built here, while knowledge rows use the loader's defaults.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.miviren.flower.R;
import com.miviren.flower.bean.FlowerBean;
import com.miviren.flower.bean.KnowledgeBean;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.view.MyGridView;
import com.miviren.flower.view.ViewHolder;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
	private Context ctx;
	/**
	 * 1 means knowledge results and 2 means products; any other value gives a count of 0 and
	 * leaves getView with no layout to inflate.
	 */
	private int type;
	private MyGridView mGridView;
	private LayoutInflater mInflater;
	private List<KnowledgeBean> mKnowledegList;
	private List<FlowerBean> mProductList;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public SearchResultAdapter(Context ctx, MyGridView gridView, List<FlowerBean> productList, List<KnowledgeBean> knowLedgeList) {
		this.ctx = ctx;
		// Each product image waits one second before loading and is cached in memory and on disk;
		// a failed load shows pic_default.
		options = new DisplayImageOptions.Builder().delayBeforeLoading(1000)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer())
				.showImageForEmptyUri(R.drawable.pic_default)
				.showImageOnFail(R.drawable.pic_default).handler(new Handler())
				.build();
		mGridView = gridView;
		// Registering here replaces any scroll listener the grid already had.
		mGridView.setOnScrollListener(onScrollListener);
		if (mInflater == null) {
			mInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// A null knowledge list selects products; otherwise a null product list selects knowledge.
		// If both are non-null, neither branch runs, so type stays 0 and both list fields stay
		// null.
		if (knowLedgeList == null) {
			type = 2;
			mProductList = productList;
			mKnowledegList = null;
		} else if (productList == null) {
			type = 1;
			mKnowledegList = knowLedgeList;
			mProductList = null;
		}

	}

	/**
	 * ImageLoader.getInstance returns a process-wide singleton, so pausing it here holds back
	 * every load made through it, not only this grid's.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Both touch scroll and fling pause the loader; only idle resumes it, so
			// queued images start once the grid stops.
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				imageLoader.resume();

				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				imageLoader.pause();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				imageLoader.pause();
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public int getCount() {
		int count = 0;
		// A null list for the current type counts as empty.
		switch (type) {
		case 1:
			LOG.d("dennis", "养花知识搜索结果： " + mKnowledegList.size());
			count = mKnowledegList != null ? mKnowledegList.size() : 0;
			break;
		case 2:
			count = mProductList != null ? mProductList.size() : 0;
			break;
		default:
			break;
		}
		return count;

	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		switch (type) {
		case 1:
			item = mKnowledegList != null ? mKnowledegList.get(position)
					: null;
			break;
		case 2:
			item = mProductList != null ? mProductList.get(position) : null;
			break;

		default:
			break;
		}
		return item;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getType() {
		return type;
	}

	/**
	 * Changing the type does not swap or reload the lists; it only picks which of the two held
	 * lists is read.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		if (convertView == null) {
			switch (type) {
			case 1:
				view = mInflater.inflate(R.layout.knowledge_grid_item, null);
				break;
			case 2:
				view = mInflater.inflate(R.layout.recommend_grid_item, null);
				break;

			default:
				break;
			}
		} else {
			// A recycled row is reused without checking which layout it came from, so type must
			// stay fixed while rows are on screen.
			view = convertView;
		}

		switch (type) {
		case 1:
			LOG.d("dennis", "绑定养花知识搜索结果适配器==========================mInflater==null?" + (mInflater == null)+" ,convertView==null?"+(view == null));
			bindKnowledgeView(position, view);
			break;
		case 2:
			LOG.d("dennis", "绑定【绿植商品】搜索结果适配器==========================");
			bindProductView(position,view);
			break;
		default:
			break;
		}
		return view;
	}

	private void bindKnowledgeView(int position, View view) {
		ImageView img = ViewHolder.get(view, R.id.knowledge_item_img);
		TextView title = ViewHolder
				.get(view, R.id.knowledge_item_title);
		bindKnowledgeData(position,img,title);

	}
	private void bindKnowledgeData(int position,ImageView img,TextView title){
		LOG.d("dennis", "postion======================= >> "+position);
		KnowledgeBean knowledege = mKnowledegList.get(position);
		if (knowledege != null) {

			// Knowledge images go through the loader's default options rather than the
			// one-second-delay options built in the constructor.
			ImageLoader.getInstance().displayImage(knowledege.getImageurl(),
					img);
			title.setText(knowledege
					.getTitle());
		}
	
	}

	private void bindProductView(int position, View view) {
		ImageView img = ViewHolder.get(view, R.id.recommend_item_img);
		TextView name = ViewHolder.get(view, R.id.recommend_item_name);
		TextView desc = ViewHolder.get(view, R.id.recommend_item_desc);
		TextView price = ViewHolder.get(view, R.id.recommend_item_price);
		TextView priceType = ViewHolder.get(view, R.id.price_type);
		binProductData(position, img, name, desc, price, priceType);
	}

	private void binProductData(int position, ImageView img, TextView name,
			TextView desc, TextView price, TextView priceType) {
		FlowerBean flower = mProductList.get(position);
		if (flower != null) {
			String imgUrl = flower.getImgurl();
			if (!TextUtils.isEmpty(imgUrl)) {
				imageLoader.displayImage(imgUrl, img, options);
			}
			name.setText(flower.getName());
			desc.setText(flower.getDescribe());
			// type 3代表特价
			priceType.setText("会员价");
			// The trailing ".0" is cut so whole prices print without decimals: 25.0 shows as ￥25,
			// while 25.5 stays ￥25.5.
			String pricevalue = String.valueOf(flower.getPrice());
			if (pricevalue.endsWith(".0")) {
				pricevalue = pricevalue
						.substring(0, pricevalue.length() - 2);
			}
			price.setText("￥" + pricevalue);
			// Only "3" relabels the price; every other value keeps the member-price label set
			// above, and the price text is the same in both cases.
			if (flower.getPricetype().equals("3")) {
				priceType.setText("特价");
				price.setText("￥" + pricevalue);
			}
		}

	}
}
