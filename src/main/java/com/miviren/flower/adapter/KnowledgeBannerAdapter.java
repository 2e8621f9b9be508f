/*
 * Shows a list of image URLs in a ViewPager, one ImageView per page, loaded through Universal
 * Image Loader. instantiateItem creates a page's ImageView and adds it to the container, and
 * destroyItem removes it. The view itself is the page key, which is why isViewFromObject compares
 * by identity. PicturePlayAdapter extends this class to loop its pages endlessly.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.miviren.flower.R;

import java.util.List;

/**
 * 知识详情图片适配器，一张图片一页
 */
public class KnowledgeBannerAdapter extends PagerAdapter {

	private List<String> mImageList;

	private Context ctx;
	private DisplayImageOptions options;

	public KnowledgeBannerAdapter(Context ctx, List<String> mImageList) {
		this.ctx = ctx;
		this.mImageList = mImageList;
		// Images are cached in memory and on disk, and the default banner stands in for an empty
		// URL or a failed load. new Handler() binds to the constructing thread's Looper, so the
		// adapter has to be built on a thread that has one, such as the main thread.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer())
				.showImageForEmptyUri(R.drawable.pic_banner_default)
				.showImageOnFail(R.drawable.pic_banner_default)
				.handler(new Handler())
				.build();
	}

	@Override
	public int getCount() {
		return mImageList != null ? mImageList.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView img = new ImageView(ctx);
		// The default banner is set as the background, so it shows until the loaded image covers
		// it.
		img.setBackgroundResource(R.drawable.pic_banner_default);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(img);
		// The position must lie within mImageList; PicturePlayAdapter maps its wrapped positions
		// into range before calling this.
		ImageLoader.getInstance().displayImage(mImageList.get(position), img, options);
		return img;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// True only for the very ImageView returned from instantiateItem.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
