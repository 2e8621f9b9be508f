package com.miviren.flower.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 商品详情图片轮播适配器：知识详情的图片页，无限循环
 */
public class PicturePlayAdapter extends KnowledgeBannerAdapter {

	private ArrayList<String> mPicList;

	public PicturePlayAdapter(Context ctx, ArrayList<String> mPicList) {
		super(ctx, mPicList);
		this.mPicList = mPicList;
	}

	@Override
	public int getCount() {
		// Endless, as BannerAdapter: ProductDetailActivity starts at page 50000 and each page maps
		// back to a picture through position modulo the list size.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position % mPicList.size());
	}
}
