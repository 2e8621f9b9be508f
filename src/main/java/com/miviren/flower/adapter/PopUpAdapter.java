/*
 * Supplies the rows of a popup list, one text row for each string it is given. The list is held by
 * reference, not copied, so changes the caller makes appear after notifyDataSetChanged. getView
 * reuses a passed row or inflates popup_list_item, then sets that row's text.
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
 * 
 * PopUpWindow 列表Adapter
 * 
 */
public class PopUpAdapter extends BaseAdapter {

	private Context ctx;
	
	private LayoutInflater mInflater;

	/**
	 * Held exactly as given; a null list yields zero rows instead of failing in getCount.
	 */
	private List<String> mPopList;

	public PopUpAdapter(Context context, List<String> list) {
		ctx = context;
		mPopList = list;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mPopList == null ? 0 : mPopList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPopList == null ? null : mPopList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView == null ? mInflater.inflate(
				R.layout.popup_list_item, null) : convertView;

		TextView popText=ViewHolder.get(v, R.id.popup_item_text);
		
		String text = mPopList.get(position);
		
		// Empty or null strings leave a recycled row blank.
		if (!TextUtils.isEmpty(text)) {
			popText.setText(text);
		} else {
			popText.setText("");
		}
		
		return v;
	}

}
