package com.miviren.flower.utils;

import android.app.Activity;

import com.miviren.flower.activity.order.OrderPreViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The application's activity stack (FlowerApplication.getActivityManager()): activities push
 * themselves in onCreate and pop themselves in onDestroy. It also remembers the order-list
 * screens, so a payment result can close them before opening a fresh one.
 */
public class ScreenManager {

	private static ScreenManager instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	private List<Activity> orderMainList = new ArrayList<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	/**
	 * Removes the activity from the stack, and from the order-list screens if it is one.
	 */
	public void popActivity(Activity activity) {
		activityStack.remove(activity);
		orderMainList.remove(activity);
	}

	/**
	 * The OrderPreViewActivity nearest the top of the stack, or null when none is open.
	 */
	public Activity orderPreviewAcitivity() {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (activity instanceof OrderPreViewActivity) {
				return activity;
			}
		}
		return null;
	}

	public void addOrderMain(Activity activity) {
		orderMainList.add(activity);
	}

	/**
	 * Finishes every order-list screen added with addOrderMain. Does nothing when there is none.
	 */
	public void finishOrderMain() {
		for (Activity activity : new ArrayList<Activity>(orderMainList)) {
			activity.finish();
		}
		orderMainList.clear();
	}
}
