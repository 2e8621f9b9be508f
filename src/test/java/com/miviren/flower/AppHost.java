/*
 * Starts the app under Robolectric as a launch would: the splash first, then MainActivity, then
 * each tab's activity. It prints the visible text of every screen. start builds the screens in
 * that order, and print walks each view tree through describe, which uses texts for adapter rows
 * and items for pager contents. The cart badge is read last from MainActivity's static view.
 */
package com.miviren.flower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.miviren.flower.activity.MainActivity;
import com.miviren.flower.activity.SplashActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The start command (see README): runs the app the way its host would, against the shop server's
 * replacement, and prints what each screen shows. Not one of the tests: surefire runs it only when
 * named with -Dtest=AppHost.
 */
public class AppHost extends ShopTestCase {

	@Test
	public void start() {
		System.out.println("Shop server: " + API_URL);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		settle();
		print(splash.get());
		// The splash hands over to MainActivity after its six seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The splash's shadow records the intent it started, and that intent, extras included, is
		// built into MainActivity.
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		// The tab host's tags, in MainActivity's order; Robolectric does not start tab content itself.
		for (String tag : new String[] { "home", "dictionary", "communication", "cart", "mine" }) {
			Intent content = shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent();
			// Each tab is built as its own activity from its content intent's component class.
			Activity screen = Robolectric.buildActivity(activityClass(content), content).setup().get();
			settle();
			System.out.println("\n== tab " + tag);
			print(screen);
		}
		// mCartCount is static, so the badge is read straight from MainActivity; its text is
		// printed only while it is visible.
		System.out.println("\n== MainActivity cart badge: "
				+ (MainActivity.mCartCount.getVisibility() == View.VISIBLE ? MainActivity.mCartCount.getText() : "hidden"));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// A component class that cannot be loaded ends the run with an IllegalStateException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		List<String> lines = new ArrayList<String>();
		describe(screen.getWindow().getDecorView(), lines);
		for (String line : lines) {
			System.out.println("  " + line);
		}
	}

	/** The visible texts of a view tree; lists and pagers by their adapters' rows. */
	private static void describe(View view, List<String> lines) {
		// A view that is GONE or INVISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// This is tested before AdapterView, since an ExpandableListView is an AdapterView too.
		// Only group views are printed, one line each; children are not.
		if (view instanceof ExpandableListView) {
			ExpandableListView list = (ExpandableListView) view;
			for (int g = 0; list.getExpandableListAdapter() != null && g < list.getExpandableListAdapter().getGroupCount(); g++) {
				lines.add("group: " + texts(list.getExpandableListAdapter().getGroupView(g, false, null, list)));
			}
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() instanceof ListAdapter) {
			AdapterView<?> list = (AdapterView<?>) view;
			ListAdapter adapter = (ListAdapter) list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// Each row is made fresh with no convertView, so rows off screen are printed too.
				lines.add("row: " + texts(adapter.getView(i, null, (ViewGroup) list)));
			}
		} else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
			for (Object item : items(((ViewPager) view).getAdapter())) {
				// Pages are printed by their items' toString, not by making page views.
				lines.add("page: " + item);
			}
		} else if (view instanceof TextView) {
			// This takes in any TextView, buttons and edit fields included; blank text is dropped
			// and the rest is trimmed.
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				lines.add(text.toString().trim());
			}
		} else if (view instanceof ViewGroup) {
			// Only groups not handled above are walked child by child.
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), lines);
			}
		}
	}

	private static String texts(View row) {
		List<String> lines = new ArrayList<String>();
		describe(row, lines);
		return String.join(" | ", lines);
	}

	/** A pager adapter's items: the list it was given. */
	private static List<?> items(Object adapter) {
		// Only the adapter class's own fields are searched, not its superclasses'. The first
		// List-typed field reached is taken, and when there is none, or it is null, the result is
		// an empty list.
		for (Field field : adapter.getClass().getDeclaredFields()) {
			if (List.class.isAssignableFrom(field.getType())) {
				try {
					field.setAccessible(true);
					List<?> list = (List<?>) field.get(adapter);
					return list == null ? new ArrayList<Object>() : list;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return new ArrayList<Object>();
	}
}
