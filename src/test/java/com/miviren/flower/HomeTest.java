/*
 * Exercises the home screen under Robolectric with the test server: the title city from a located
 * place or from the city list, the recommended plants grid and its paging, the banner pager and
 * its dots, the entry buttons, the update offer, and scroll-to-top with double back to exit. A
 * located place is passed in through the flower.location.* system properties, and unlocate clears
 * them after every test so a located city can't leak into later tests. title, rows and recommended
 * are static and package-visible so other tests can reuse them, while lit and pull are taken from
 * StartTest.
 */
package com.miviren.flower;

import static com.miviren.flower.StartTest.lit;
import static com.miviren.flower.StartTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.miviren.flower.activity.CityListActivity;
import com.miviren.flower.activity.HomeActivity;
import com.miviren.flower.activity.WebBrowserActivity;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.activity.product.ProductDetailActivity;
import com.miviren.flower.activity.product.ProductListActivity;
import com.miviren.flower.activity.publish.PublishActivity;
import com.miviren.flower.activity.search.SearchActivity;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.LocateCity;
import com.miviren.flower.utils.BitmapUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab with the city list. */
public class HomeTest extends ShopTestCase {

	/**
	 * Suffixes of the three location properties, in the order province, city, district. Index i
	 * lines up with the place array in locatedCityReachesTheTitle.
	 */
	private static final String[] PLACE = { "province", "city", "district" };

	/**
	 * Runs after each test whether it passed or failed; clearing a property that was never set
	 * does nothing.
	 */
	@After
	public void unlocate() {
		for (String p : PLACE) {
			System.clearProperty("flower.location." + p);
		}
	}

	static String title(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.city_text)).getText().toString();
	}

	/** The texts the list's rows show in their view textId (null for a row without one). */
	static List<String> rows(AdapterView<?> list, int textId) {
		// getView is called with no convertView, so each row is freshly built. A null adapter
		// gives an empty list instead of a failure.
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView text = adapter.getView(i, null, list).findViewById(textId);
			texts.add(text == null ? null : text.getText().toString());
		}
		return texts;
	}

	/** The recommended plants' grid, once it shows plants. */
	static AdapterView<?> recommended(HomeActivity home) {
		// The grid has no adapter, or an empty one, until the server's answer arrives, so both are
		// waited on.
		AdapterView<?> grid = home.findViewById(R.id.recommend_grid);
		waitFor("recommended plants", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return grid;
	}

	@Test
	public void locatedCityReachesTheTitle() {
		// With no properties set, the title is the default 北京. After 浙江省/杭州市/西湖区 are set, a new
		// screen shows 杭州, without the city's trailing 市.
		assertEquals("北京", title(Robolectric.buildActivity(HomeActivity.class).setup().get()));
		String[] place = { "浙江省", "杭州市", "西湖区" };
		for (int i = 0; i < 3; i++) {
			System.setProperty("flower.location." + PLACE[i], place[i]);
		}
		assertEquals("杭州", title(Robolectric.buildActivity(HomeActivity.class).setup().get()));
	}

	@Test
	public void pickedCityBecomesTheTitleAndReloadsRecommendations() {
		// A controller is kept so the home screen can be paused while the city list is in front
		// and resumed after the result, as on a device.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		AdapterView<?> grid = recommended(home);
		// The adapter before the pick is kept so the final wait can tell a reloaded grid, which
		// has a new adapter, from the old one.
		Object before = grid.getAdapter();
		home.findViewById(R.id.city_choose_layer).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		// The city list is started for a result with request code 100, and it must answer with
		// result code 100 too.
		assertEquals(100, pick.requestCode);
		controller.pause();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, pick.intent).setup().get();
		ExpandableListView list = cities.findViewById(R.id.city_listview);
		// Group 4 of the city list is 浙江省; its child 0 is the city that becomes the title below.
		assertEquals("浙江省", ((LocateCity) list.getExpandableListAdapter().getGroup(4)).name);
		list.expandGroup(4);
		// performItemClick takes a flat position, so the packed group/child position is converted.
		// The group is expanded first, or the child would have no flat position.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0)), 0);
		assertEquals(100, shadowOf(cities).getResultCode());
		assertTrue(cities.isFinishing());
		// Robolectric does not deliver results by itself, so receiveResult hands the city list's
		// result intent to home before it resumes.
		shadowOf(home).receiveResult(pick.intent, 100, shadowOf(cities).getResultIntent());
		controller.resume();
		assertEquals("杭州", title(home));
		waitFor("recommendations reloaded", () -> grid.getAdapter() != before && grid.getAdapter().getCount() == 2);
	}

	@Test
	public void recommendedPlantsOpenAndThePullShowsTheEnd() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AdapterView<?> grid = recommended(home);
		// The server recommends two plants in this order. Clicking position 1 opens the second
		// with pid "2" and pricetype "3".
		assertEquals(Arrays.asList("绿萝", "君子兰"), rows(grid, R.id.recommend_item_name));
		grid.performItemClick(null, 1, 1);
		Intent detail = started(home, ProductDetailActivity.class);
		assertEquals("2", detail.getStringExtra("pid"));
		assertEquals("3", detail.getStringExtra("pricetype"));
		PullToRefreshScrollView scroll = home.findViewById(R.id.mScrollView);
		// The scroll is moved to its bottom first, so the pull with -1 starts from the end of the
		// content; the grid must stay at two items after the last-page toast.
		scroll.getRefreshableView().scrollTo(0, 100000);
		pull(scroll, -1);
		waitFor("the end", () -> "已是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void aPullWithNoCityListIsReleasedAndTheNextAsksForItsPageAgain() {
		// On a mobile network the pull must end at once. After switching to Wi-Fi, a second pull
		// must still load the two plants, which shows the first pull did not use up its page.
		setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PullToRefreshScrollView scroll = home.findViewById(R.id.mScrollView);
		pull(scroll, -1);
		assertFalse(scroll.isRefreshing());
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		pull(scroll, -1);
		assertEquals(Arrays.asList("绿萝", "君子兰"), rows(recommended(home), R.id.recommend_item_name));
	}

	@Test
	public void bannersCycleWithTheRightDotAndOpenTheirLink() {
		// Three cached bitmaps named home_banner_image_0 to 2 give the pager three local banners
		// before any server answer.
		for (int i = 0; i < 3; i++) {
			BitmapUtil.saveAdScreenBitmap(FlowerApplication.getInstance().getHomeBannerImageCacheDir(), "home_banner_image_" + i,
					Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		}
		// Only create runs here, so the cached banners can be checked before start and resume
		// bring the server's banners.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
		HomeActivity home = controller.get();
		ViewPager pager = home.findViewById(R.id.home_banner_pager);
		LinearLayout dots = home.findViewById(R.id.point_group);
		assertEquals(3, dots.getChildCount());
		// Four steps go past the third banner to check the lit dot wraps: at item 3 the lit dot is
		// 3 % 3 = 0.
		for (int step = 0; step < 4; step++) {
			assertEquals("[" + pager.getCurrentItem() % 3 + "]", lit(dots));
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
		controller.start().resume().visible();
		// The server has two banners, so the dots are rebuilt from three to two.
		waitFor("the server's two banners", () -> dots.getChildCount() == 2);
		int at = pager.getCurrentItem();
		assertEquals("[" + at % 2 + "]", lit(dots));
		// Two seconds of main-looper time move the pager on by exactly one, and the dot follows;
		// for example, item 5 (dot 1) goes to item 6 (dot 0).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(at + 1, pager.getCurrentItem());
		assertEquals("[" + (at + 1) % 2 + "]", lit(dots));
		int opened = 0;
		// opened must be above zero and below the child count, so some banners start the browser
		// and at least one child starts nothing.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent web = shadowOf(home).getNextStartedActivity();
			if (web != null) {
				opened++;
				assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
				assertEquals(API_URL + "commodity/intro.aspx?id=1", web.getStringExtra("href"));
			}
		}
		assertTrue(opened > 0 && opened < pager.getChildCount());
	}

	@Test
	public void entriesOpenSearchListsAndCareHelpAfterLogin() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.title_search_edit).performClick();
		// Search from home is opened with type 2, where the article search uses 1.
		assertEquals(2, started(home, SearchActivity.class).getIntExtra("type", 0));
		home.findViewById(R.id.recommend_layer).performClick();
		Intent list = started(home, ProductListActivity.class);
		// The recommend layer opens the product list with featureid 0 and recommend true. Quick
		// entries 1 to 3 pass their own feature ids with recommend false.
		assertEquals(0, list.getIntExtra("featureid", -1));
		assertTrue(list.getBooleanExtra("recommend", false));
		int[] entries = { R.id.quick_entry_1, R.id.quick_entry_2, R.id.quick_entry_3 };
		int[] features = { 22, 19, 21 };
		for (int i = 0; i < 3; i++) {
			home.findViewById(entries[i]).performClick();
			list = started(home, ProductListActivity.class);
			assertEquals(features[i], list.getIntExtra("featureid", -1));
			assertFalse(list.getBooleanExtra("recommend", true));
		}
		// Quick entry 4 needs a user: a guest is sent to login, and a registered user gets the
		// publish screen with its preset title.
		home.findViewById(R.id.quick_entry_4).performClick();
		started(home, LoginActivity.class);
		registerNewUser();
		home.findViewById(R.id.quick_entry_4).performClick();
		assertEquals("养花求助", started(home, PublishActivity.class).getStringExtra("title"));
		// Offline, quick entry 1 starts nothing and shows a dialog instead.
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		home.findViewById(R.id.quick_entry_1).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newerVersionIsOfferedForDownload() {
		// The installed version is lowered to 0.9, so the server's version counts as newer and the
		// home screen offers it at start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本：修复已知问题", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the button run before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(API_URL + "download/flower.apk", download.getDataString());
	}

	@Test
	public void topButtonScrollsUpAndASecondBackExits() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		recommended(home);
		ScrollView scroll = ((PullToRefreshScrollView) home.findViewById(R.id.mScrollView)).getRefreshableView();
		scroll.scrollTo(0, 100000);
		assertTrue(scroll.getScrollY() > 0);
		// A second of looper time lets the smooth scroll run its course.
		home.findViewById(R.id.scroll_top_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		scroll.computeScroll(); // a smooth scroll ends when drawn, which Robolectric does not do
		assertEquals(0, scroll.getScrollY());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and shows the exit toast without finishing; the second
		// finishes the screen.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}
}
