package com.miviren.flower.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments. MineOrderMainActivity uses it for its four order
 * lists; page i is the fragment at index i.
 */
public class ProductDetailAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public ProductDetailAdapter(FragmentManager fm, List<Fragment> mFragments) {
		super(fm);
		this.mFragments = mFragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments != null ? mFragments.size() : 0;
	}
}
