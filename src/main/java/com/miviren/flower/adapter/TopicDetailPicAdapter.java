/*
 * Shows the pictures of a topic as a grid of square cells sized from the screen width. Cells are
 * quarter-width when there are two or more pictures and half-width when there is only one. Each
 * cell loads its URL through the shared image loader with cached, undelayed options. A scroll
 * listener installed on the grid pauses that loader while the grid moves and resumes it when idle.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.miviren.flower.R;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.view.MyGridView;
import com.miviren.flower.view.ViewHolder;

import java.util.ArrayList;

public class TopicDetailPicAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mInflater;
	private MyGridView mGridView;
	private ArrayList<String> mPicList;
	WindowManager windowManager;
	Display display;
	int width;

	public ArrayList<String> getPicList() {
		return mPicList;
	}

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public TopicDetailPicAdapter(Context ctx, MyGridView gridView,
			ArrayList<String> picList) {
		this.ctx = ctx;
		mPicList = picList;
		mGridView = gridView;
		mInflater = (LayoutInflater) this.ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		windowManager = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		// Measured once in pixels; the cell sizes in getView are derived from this value, so they
		// do not follow later width changes while the adapter lives.
		width = display.getWidth();

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().delayBeforeLoading(0)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer())
				.showImageForEmptyUri(R.drawable.pic_default)
				.showImageOnFail(R.drawable.pic_default).handler(new Handler())
				.build();
		// Replaces any scroll listener the grid already had.
		mGridView.setOnScrollListener(onScrollListener);
	}

	@Override
	public int getCount() {
		return (mPicList == null) ? 0 : mPicList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mPicList == null) ? null : mPicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.topic_detail_item, null);
		}
		if (mPicList != null && !mPicList.isEmpty()) {
			if (mPicList.size() >= 2) {
				// Four cells share the width with three 4dp gaps: at 1080px wide and density 3,
				// Dp2Px gives 12, so each side is (1080 - 36) / 4 = 261px.
				int num = (width - Dp2Px(ctx, 4) * 3) / 4;
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						num, num);
				convertView.setLayoutParams(param);
			} else if (mPicList.size() == 1) {
				// A single picture gets half the width after three 5dp gaps: at 1080px and density
				// 3 that is (1080 - 45) / 2 = 517px after integer division.
				int num = (width - Dp2Px(ctx, 5) * 3) / 2;
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						num, num);
				convertView.setLayoutParams(param);
			}
		}
		ImageView img = ViewHolder.get(convertView, R.id.topic_detail_item_img);

		// getCount is 0 for a null list, so this line is only reached with a non-null list.
		String imgUrl = mPicList.get(position);
		LOG.d("帖子中的图片URL：" + imgUrl);
		// Passing false keeps the loader from using the view's measured size when choosing how
		// large to decode.
		ImageAware imageAware = new ImageViewAware(img, false);
		// An empty URL hides the image with GONE instead of showing pic_default; visibility is set
		// in both branches because cells are recycled.
		if (!TextUtils.isEmpty(imgUrl)) {
			imageLoader.displayImage(imgUrl, imageAware, options);
			img.setVisibility(View.VISIBLE);
		} else {
			img.setVisibility(View.GONE);
		}

		return convertView;
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Touch scroll and fling both pause image loading, and only idle resumes it, so queued
			// images start once the grid stops.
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

	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 4dp at density 2.625 is 10.5,
		// and adding 0.5 gives 11.
		return (int) (dp * scale + 0.5f);
	}

}
