/*
 * Feeds an ExpandableListView in which each group and each child is a LocateCity, and every row
 * shows only its name. The groups and the child lists are matched by index, so mItemList needs one
 * child list for each entry of mGroupList. Rows recycle the passed-in view and find their TextView
 * through ViewHolder.get.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.miviren.flower.R;
import com.miviren.flower.bean.LocateCity;
import com.miviren.flower.view.ViewHolder;

import java.util.ArrayList;

/**
 * 城市列表适配器：省份为分组，城市为子项
 */
public class CityListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;

	private ArrayList<LocateCity> mGroupList;

	/** Child list i holds the cities of province i. */
	private ArrayList<ArrayList<LocateCity>> mItemList;

	public CityListAdapter(Context ctx, ArrayList<LocateCity> mGroupList,
			ArrayList<ArrayList<LocateCity>> mItemList) {
		this.mGroupList = mGroupList;
		this.mItemList = mItemList;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		// A null group list gives zero groups. The child lists have no such check, so mItemList
		// must not be null once groups exist.
		return mGroupList != null ? mGroupList.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// This throws IndexOutOfBoundsException if mItemList has fewer child lists than there are
		// groups.
		return mItemList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mItemList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids. hasStableIds returns false, so the list does not rely on these
		// ids staying the same across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
		// A new row is inflated only when there is no view to reuse, and it is inflated without a
		// parent.
		v = v == null ? mInflater.inflate(R.layout.city_list_group_item, null) : v;
		TextView name = ViewHolder.get(v, R.id.city_group_name);
		name.setText(mGroupList.get(groupPosition).name);
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v,
			ViewGroup parent) {
		v = v == null ? mInflater.inflate(R.layout.city_list_child_item, null) : v;
		TextView name = ViewHolder.get(v, R.id.city_child_name);
		// The child at childPosition must exist in that group's list, or get throws.
		name.setText(mItemList.get(groupPosition).get(childPosition).name);
		return v;
	}

	/**
	 * Must be true, or CityListActivity's child click listener is never called.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
