package com.miviren.flower.view;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches the child views of a recycled adapter row. The cache is a SparseArray kept in the row's
 * tag, so each id is looked up with findViewById only once per row.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
