/*
 * Lists the FlowerPushBean messages under one title, and each row shows the message content and
 * its time. The list is kept by reference, and views are recycled through ViewHolder.get.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviren.flower.R;
import com.miviren.flower.bean.FlowerPushBean;
import com.miviren.flower.view.ViewHolder;

import java.util.List;

/**
 * 我的花木：某一标题下的推送消息适配器
 */
public class MineFlowerPushAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<FlowerPushBean> mDataList;

	public MineFlowerPushAdapter(Context ctx, List<FlowerPushBean> mDataList) {
		this.mDataList = mDataList;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list shows as empty, so getItem and getView are not reached.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the FlowerPushBean itself, so a caller can cast it back to read the message.
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so it is not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// The layout is inflated only when there is no view to reuse.
		v = v == null ? mInflater.inflate(R.layout.mine_flower_push_item, null) : v;
		TextView content = ViewHolder.get(v, R.id.mine_flower_push_content);
		TextView time = ViewHolder.get(v, R.id.mine_flower_push_time);
		// Only content, time and title are stored; the title is already in the title bar.
		FlowerPushBean push = mDataList.get(position);
		content.setText(push.pushContent);
		time.setText(push.pushTime);
		return v;
	}
}
