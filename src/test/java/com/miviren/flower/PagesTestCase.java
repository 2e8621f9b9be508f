package com.miviren.flower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers of the reading, community and "mine" tests: screens, list rows, started screens, toasts
 * and pulls.
 */
public abstract class PagesTestCase extends ShopTestCase {

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent != null ? intent : intent(screen)).setup().get();
	}

	protected static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** The app's adapter of a list or grid, without the rows a pull view or header adds. */
	protected static Adapter adapter(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	protected static int count(AdapterView<?> list) {
		return list.getAdapter() == null ? 0 : adapter(list).getCount();
	}

	/** Row i as the app's adapter binds it. */
	protected static View row(AdapterView<?> list, int i) {
		return adapter(list).getView(i, null, list);
	}

	/** The screen the click starts (screens started before it are dropped). */
	protected static Intent startedBy(View view) {
		while (next() != null) {
		}
		view.performClick();
		return next();
	}

	protected static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String screenOf(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** What a pull view does when a pull is let go: it starts refreshing and tells the screen. */
	protected static <V extends View> void release(PullToRefreshBase<V> view, PullToRefreshBase.OnRefreshListener2<V> screen, boolean down) {
		view.setRefreshing(false);
		if (down) {
			screen.onPullDownToRefresh(view);
		} else {
			screen.onPullUpToRefresh(view);
		}
	}
}
