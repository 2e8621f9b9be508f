/*
 * Shows search strings, one text row each, and lets the caller swap in a new result set through
 * reset. The list is held by reference, so reset clears and refills that same object and then
 * notifies the view.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviren.flower.R;
import com.miviren.flower.view.ViewHolder;

import java.util.List;

/**
 * 搜索列表适配器
 * 
 * 
 */
public class SearchAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	private List<String> mDataList;

	private Context ctx;
	
	public SearchAdapter(Context ctx,List<String> mDataList) {
		super();
		this.ctx = ctx;
		this.mDataList = mDataList;
		mInflater= (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList != null ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		v=v == null ? mInflater.inflate(R.layout.search_item, null) : v;
		
		return bindView(position,v);
	}

	private View bindView(int position, View v) {
		
		TextView text=ViewHolder.get(v, R.id.search_item_text);
		
		String str=mDataList.get(position);
		
		// Padding is set in code on every bind, so it overrides any layout padding: 15 pixels left
		// and right, 10 top and bottom.
		text.setPadding(15, 10, 15, 10);
		
		// Empty or null strings clear the text, so a recycled row drops its previous text.
		if(!TextUtils.isEmpty(str)) {
			text.setText(str);
		} else {
			text.setText("");
		}
		
		return v;
	}

	/**
	 * 重置数据集合
	 * @param list
	 */
	public void reset(List<String> list) {
		// A null new list keeps the old rows, though the view is still notified to redraw.
		if(mDataList!=null && list!=null) {
			mDataList.clear();
			mDataList.addAll(list);
		}
		
		this.notifyDataSetChanged();
	}

}
