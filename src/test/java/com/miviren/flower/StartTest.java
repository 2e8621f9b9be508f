/*
 * Covers app start: the splash screen's ad pages and its timed hand-over to MainActivity,
 * MainActivity's tabs and cart badge, logging the last user back in, and the web page screen. Ad
 * checks compare bitmaps by size and centre colour against images fetched straight from the shop
 * server. The splash cache is tested either by saving images to its cache directory before launch
 * or by cutting the network after a first launch. The helpers are package-level so other tests
 * reuse them, as ProductListTest does with pull. Looper time passes only as the tests idle the
 * main looper, so delays are stepped explicitly.
 */
package com.miviren.flower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.miviren.flower.activity.MainActivity;
import com.miviren.flower.activity.SplashActivity;
import com.miviren.flower.activity.WebBrowserActivity;
import com.miviren.flower.adapter.AdAdapter;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.AdBean;
import com.miviren.flower.bean.OrderProductBean;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.utils.BitmapUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Starting the app: the splash, the tab host and the web page screen. */
public class StartTest extends ShopTestCase {

	/** An image of the shop server, as the server sends it. */
	static Bitmap serverImage(String name) throws Exception {
		// Fetches the image URL directly, outside the app, so the expected picture does not depend
		// on the app's loaders. The stream is closed even if decoding throws.
		try (InputStream in = new URL(API_URL + "images/" + name).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Same size and, within JPEG's loss, the same colour in the middle. */
	static boolean looksLike(Bitmap a, Bitmap b) {
		// A null first bitmap means the page or file has no picture yet, so waits keep polling
		// instead of failing.
		if (a == null || a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
			return false;
		}
		// Only the centre pixel of each image is compared.
		int p = a.getPixel(a.getWidth() / 2, a.getHeight() / 2), q = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Shifts 0, 8 and 16 take the blue, green and red bytes of the ARGB colour, and alpha is
		// not compared. Each may differ by up to 8: a red of 200 against 207 passes, against 210
		// fails.
		for (int s = 0; s < 24; s += 8) {
			if (Math.abs((p >> s & 0xff) - (q >> s & 0xff)) > 8) {
				return false;
			}
		}
		return true;
	}

	/** The picture of the pager's i-th page view, or null. */
	static Bitmap page(ViewPager pager, int i) {
		// Reads the pager's child views, the pages it has created so far. A missing child, or a
		// drawable that is not a BitmapDrawable, gives null.
		Drawable d = pager.getChildCount() > i ? ((ImageView) pager.getChildAt(i)).getDrawable() : null;
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** The indexes of the lit (enabled) indicator dots, e.g. "[2]". */
	static String lit(LinearLayout dots) {
		StringBuilder s = new StringBuilder();
		// Joins the indexes of the enabled dots with commas: with dots 0 and 2 enabled the result
		// is "[0,2]", with none it is "[]".
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (dots.getChildAt(i).isEnabled()) {
				s.append(s.length() > 0 ? "," : "").append(i);
			}
		}
		return "[" + s + "]";
	}

	/** A finger pulls the content down (dir 1) or up (dir -1) past the refresh point and lets go. */
	static void pull(View v, int dir) {
		// Idles first so posted layout work has run and the view has a size to take the centre
		// point from.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		// Offsets from the centre: a down at 0, moves to 20, 30 and 600, then the up at 600. dir 1
		// adds them to y and moves down; dir -1 subtracts them and moves up.
		float[] path = { 0, 20, 30, 600, 600 };
		for (int i = 0; i < path.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times step 20 ms apart, starting at 0.
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, x, y + dir * path[i], 0));
		}
		// Idles after the up so the work the gesture posts runs before the test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void splashShowsItsPageThenHandsOverToMain() {
		// With the network off, the splash shows a single page.
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		ViewPager pager = splash.get().findViewById(R.id.splash_pager);
		assertEquals(1, pager.getAdapter().getCount());
		assertNotNull(page(pager, 0));
		// Nothing starts within five seconds. By six, MainActivity has been started and the splash
		// is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void serverAdIsShownAndCachedForTheNextLaunch() throws Exception {
		// The expected picture is fetched before the splash begins its own load.
		Bitmap ad = serverImage("ad-splash.png");
		ViewPager pager = Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.splash_pager);
		// The splash saves the shown ad under this name in its cache directory, and the wait needs
		// both the page and that file to match the server's image.
		File cached = new File(FlowerApplication.getInstance().getScreenAdImageCacheDir(), "screen_ad_image_0");
		waitFor("the server's ad shown and cached", () -> looksLike(page(pager, 0), ad)
				&& looksLike(BitmapFactory.decodeFile(cached.getPath()), ad));
		// A second launch with the network off must still show that one ad, which it can then only
		// take from the cache.
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		ViewPager next = Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.splash_pager);
		assertEquals(1, next.getAdapter().getCount());
		assertTrue(looksLike(page(next, 0), ad));
	}

	@Test
	public void serverAdsReplaceTheDotsOfMoreLocalOnes() {
		// Saves three blank 48×48 images into the cache so the next splash starts with three local
		// pages.
		for (int i = 0; i < 3; i++) {
			BitmapUtil.saveAdScreenBitmap(FlowerApplication.getInstance().getScreenAdImageCacheDir(), "screen_ad_image_" + i,
					Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		}
		// create() alone builds the local pages and three dots before any server answer, with the
		// first dot lit.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
		ViewPager pager = splash.get().findViewById(R.id.splash_pager);
		LinearLayout dots = splash.get().findViewById(R.id.point_group);
		assertEquals(3, dots.getChildCount());
		assertEquals("[0]", lit(dots));
		// Going on to visible lets the server's answer arrive. Its single ad replaces the pages,
		// and a single page gets no dots.
		splash.start().resume().visible();
		waitFor("the server's single ad", () -> pager.getAdapter().getCount() == 1);
		assertEquals(0, dots.getChildCount());
	}

	@Test
	public void tapOnALinklessAdOpensMainOnce() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// settle lets the server's ad arrive, so the click hits the page the server sent.
		settle();
		ViewPager pager = splash.get().findViewById(R.id.splash_pager);
		// This page's ad has no link, so a click starts MainActivity and finishes the splash.
		pager.getChildAt(0).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		// After the splash is destroyed, seven seconds of looper time pass with no second start,
		// so the timed hand-over does not also fire.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void tapOnAnAdWithALinkOpensTheWebPage() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		String link = API_URL + "commodity/intro.aspx?id=1";
		// Drives the adapter directly with one linked ad, placing its page in a plain container.
		FrameLayout pages = new FrameLayout(splash);
		new AdAdapter(splash, Arrays.asList(new AdBean("1", null, link))).instantiateItem(pages, 0);
		pages.getChildAt(0).performClick();
		Intent web = shadowOf(splash).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(link, web.getStringExtra("href"));
		// Opening the web page leaves the splash running.
		assertFalse(splash.isFinishing());
	}

	@Test
	public void tabButtonsSwitchTheSections() {
		// The page extra picks the starting tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("page", 3)).setup().get();
		assertEquals(3, main.getTabHost().getCurrentTab());
		int[] tabs = { R.id.tab_home, R.id.tab_dictionary, R.id.tab_communication, R.id.tab_cart, R.id.tab_mine };
		// Visits every tab once in a mixed order, checking each time that only the tapped button
		// is checked.
		for (int i : new int[] { 4, 2, 1, 0, 3 }) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(i, main.getTabHost().getCurrentTab());
			for (int t = 0; t < tabs.length; t++) {
				assertEquals(t == i, ((RadioButton) main.findViewById(tabs[t])).isChecked());
			}
		}
	}

	@Test
	public void cartBadgeShowsTheCountAndHidesAtZero() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// mCartCount is a static view, so it is read through the class.
		assertNotEquals(View.VISIBLE, MainActivity.mCartCount.getVisibility());
		String img = API_URL + "images/lvluo-1.png";
		// The badge follows the stored cart: after a pause and resume it shows "2" for this row,
		// and it hides once the row is deleted.
		FlowerDBService.instance(main.get()).add2Cart(new OrderProductBean(1, "1", "绿萝", img, 29f, 2, 3, img));
		main.pause().resume();
		assertEquals(View.VISIBLE, MainActivity.mCartCount.getVisibility());
		assertEquals("2", MainActivity.mCartCount.getText().toString());
		FlowerDBService.instance(main.get()).delProduct("1");
		main.pause().resume();
		assertNotEquals(View.VISIBLE, MainActivity.mCartCount.getVisibility());
	}

	@Test
	public void lastUserIsLoggedInAgainAtStart() {
		UserInfo user = registerNewUser();
		// After a logout, starting MainActivity alone must restore the same user id.
		FlowerApplication.getInstance().logout();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(user.getId(), FlowerApplication.getInstance().isLogin().getId());
	}

	@Test
	public void webPageLoadsItsLinkAndStopsRefreshingWhenDone() {
		String link = API_URL + "commodity/intro.aspx?id=1";
		WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class, new Intent().putExtra("href", link)).setup().get();
		PullToRefreshWebView box = web.findViewById(R.id.web_refresh_browser);
		ShadowWebView page = shadowOf(box.getRefreshableView());
		// Robolectric's WebView records loads without running pages, so the finish callback is
		// called by hand, and refreshing must stop then.
		assertEquals(link, page.getLastLoadedUrl());
		assertTrue(box.isRefreshing());
		page.getWebViewClient().onPageFinished(box.getRefreshableView(), link);
		assertFalse(box.isRefreshing());
	}
}
