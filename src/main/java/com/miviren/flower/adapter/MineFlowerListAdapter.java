/*
 * Shows push message titles as plain strings, one text row each, and recycles row views through
 * ViewHolder.get. The list is kept by reference, so changes the caller makes to it appear after
 * notifyDataSetChanged.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviren.flower.R;
import com.miviren.flower.view.ViewHolder;

import java.util.List;

/**
 * 我的花木：推送消息标题列表适配器
 */
public class MineFlowerListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<String> mDataList;

	public MineFlowerListAdapter(Context ctx, List<String> mDataList) {
		this.mDataList = mDataList;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list shows as empty. getItem and getView are then never called, because the count
		// is 0.
		return mDataList != null ? mDataList.size() : 0;
	}

	/**
	 * Returns the title itself; MineFlowerListActivity casts it to String.
	 */
	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// The layout is inflated only when no view can be reused, and without a parent.
		v = v == null ? mInflater.inflate(R.layout.mine_flower_list_item, null) : v;
		TextView title = ViewHolder.get(v, R.id.mine_flower_item_title);
		title.setText(mDataList.get(position));
		return v;
	}
}
