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

import java.util.ArrayList;

/**
 * 商品详情图片轮播适配器
 */
public class PicturePlayAdapter extends PagerAdapter {

	private ArrayList<String> mPicList;

	private Context ctx;
	private DisplayImageOptions options;

	public PicturePlayAdapter(Context ctx, ArrayList<String> mPicList) {
		this.ctx = ctx;
		this.mPicList = mPicList;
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
		// Endless, as BannerAdapter: ProductDetailActivity starts at page 50000 and each page maps
		// back to a picture through position modulo the list size.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String url = mPicList.get(position % mPicList.size());

		ImageView img = new ImageView(ctx);
		img.setBackgroundResource(R.drawable.pic_banner_default);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(img);
		ImageLoader.getInstance().displayImage(url, img, options);
		return img;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
