/*
 * Stand-in for the BadgeView class of the "android-viewbadger" library, which no registry serves
 * (it is only shipped as a jar in its own repository). It holds just what MainActivity and
 * ProductDetailActivity call for the cart count: the badge wraps its target in a FrameLayout,
 * sits in the target's top right corner and is shown, hidden or toggled by its visibility.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = 2;

	/**
	 * Wraps the target in a FrameLayout that takes the target's place (same index and layout
	 * params) in its parent, and adds this badge to it, hidden, in the top right corner.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int padding = dip(4);
		setPadding(padding, 0, padding, 0);
		setMinWidth(dip(16));
		setMinHeight(dip(16));
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(dip(8));
		setBackgroundDrawable(background);
		setVisibility(View.GONE);

		ViewParent parent = target.getParent();
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			group.removeView(target);
			FrameLayout container = new FrameLayout(context);
			group.addView(container, index, params);
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setBadgePosition(POSITION_TOP_RIGHT);
	}

	public void setBadgePosition(int position) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (position == POSITION_TOP_RIGHT && params instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) params).gravity = Gravity.TOP | Gravity.RIGHT;
			setLayoutParams(params);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void toggle() {
		if (getVisibility() == View.VISIBLE) {
			hide();
		} else {
			show();
		}
	}

	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
