/*
 * Tests of a plant's page run under Robolectric against the API server: what the page shows,
 * favourites, the cart button, and adding a plant with a pot and count to the local cart database.
 * The open helper starts the page with a pid and a pricetype and waits until the plant's name is
 * filled in. Other tests fake server answers so the comment list's failure and empty states and
 * its retry on tap show up, or play the screen through pause, stop and restart, or send it a new
 * intent. One test also checks that the banner's timer threads end once the page is destroyed.
 */
package com.miviren.flower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miviren.flower.activity.MainActivity;
import com.miviren.flower.activity.product.ProductDetailActivity;
import com.miviren.flower.bean.OrderProductBean;
import com.miviren.flower.bean.ProductDetail;
import com.miviren.flower.fragment.ProductCommentsFragment;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A plant's page, adding it with pots and a count to the cart. */
public class ProductDetailTest extends ShopTestCase {

	/** Opens a plant's page and waits for its detail. */
	static ActivityController<ProductDetailActivity> open(String pid, String pricetype) {
		// pricetype may be null; the tests show that null gives the member price label and "3" the
		// special price label.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
				.putExtra("pid", pid).putExtra("pricetype", pricetype);
		ActivityController<ProductDetailActivity> page = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
		// A non-empty name means the detail answer has been shown.
		waitFor("the plant's detail", () -> text(page.get(), R.id.detail_name).length() > 0);
		return page;
	}

	/** Ticks the pot of the first row of the plant's pot list. */
	static void tickFirstPot(ProductDetailActivity page) {
		ListView pots = (ListView) page.findViewById(R.id.flowerpot_listview);
		// Clicks the selected box of pot row 0, as bound by the list's adapter.
		pots.getAdapter().getView(0, null, pots).findViewById(R.id.flowerpot_selected).performClick();
	}

	@Test
	public void showsPlantWithCommentsFavouritesAndGoesToCart() {
		registerNewUser();
		// The tabs' host is always open beneath a plant's page.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Timer threads that already run are noted, so the set difference below holds only the
		// ones this page starts.
		Set<Thread> timersBefore = timerThreads();
		ActivityController<ProductDetailActivity> controller = open("1", null);
		ProductDetailActivity page = controller.get();
		assertEquals("绿萝", text(page, R.id.detail_name));
		assertEquals("【会员价】￥29", text(page, R.id.detail_member_price));
		assertEquals("￥39", text(page, R.id.detail_market_price));
		// One dot per picture under the image pager.
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.detail_point_group)).getChildCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.detail_thumb_pager).getVisibility());
		ListView comments = (ListView) page.findViewById(R.id.fragment_comments_listview);
		waitFor("the comments", () -> comments.getAdapter() != null);
		// The comment list fills in on its own while the page loads; the comments tab then shows
		// that panel and hides the web detail.
		assertTrue(comments.getAdapter().getCount() >= 1);
		page.findViewById(R.id.detail_tab_comments).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.commentsFragment).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.product_detail_web).getVisibility());

		View heart = page.findViewById(R.id.detail_favorite_btn);
		// The heart is a toggle: the first tap adds a favourite and selects it, and the second
		// removes it.
		heart.performClick();
		waitFor("the favourite", heart::isSelected);
		// The expected toast text ends with a space, as the app shows it.
		assertEquals("添加收藏成功！ ", ShadowToast.getTextOfLatestToast());
		heart.performClick();
		waitFor("the favourite's removal", () -> !heart.isSelected());

		page.findViewById(R.id.detail_shopping_cart).performClick();
		Intent cart = shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
		// The cart button opens the main screen at page 3.
		assertEquals(3, cart.getIntExtra("page", -1));

		// The banner's timer stops with the screen.
		Set<Thread> timers = timerThreads();
		timers.removeAll(timersBefore);
		// The page must have started at least one timer, or the check below would pass with
		// nothing to check.
		assertFalse(timers.isEmpty());
		controller.pause().stop().destroy();
		// Each new timer gets up to 5 seconds to end after destroy; a thread still alive fails the
		// test.
		for (Thread timer : timers) {
			try {
				timer.join(5000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			assertFalse("the banner timer still runs", timer.isAlive());
		}
	}

	/**
	 * java.util.Timer names its threads Timer- followed by a number, so the name prefix picks them
	 * out from all live threads.
	 */
	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
				timers.add(thread);
			}
		}
		return timers;
	}

	@Test
	public void addsPlantWithChosenPotAndCountTiedTogether() {
		ProductDetailActivity page = open("3", null).get();
		page.findViewById(R.id.detail_buy_plus_btn).performClick();
		// One tap on plus takes the count from 1 to 2.
		assertEquals("2", text(page, R.id.detail_buy_count));
		tickFirstPot(page);
		page.findViewById(R.id.add_shopping_cart).performClick();
		assertEquals("添加购物车成功！", ShadowToast.getTextOfLatestToast());

		List<OrderProductBean> plants = db().queryFlower();
		assertEquals(1, plants.size());
		OrderProductBean plant = plants.get(0);
		assertEquals("3", plant.getId());
		assertEquals(2, plant.getQuantity());
		assertTrue(plant.getImg().endsWith("images/hupilan-1.png"));
		// The plant keeps its integral of 5; its pot is stored under plant 3 with quantity 1 and
		// integral 1, even though the plant's count is 2.
		assertEquals(5, plant.getIntergral());
		List<OrderProductBean> pots = db().queryFlowerPot("3");
		assertEquals(1, pots.size());
		assertEquals("101", pots.get(0).getId());
		assertEquals(1, pots.get(0).getQuantity());
		assertEquals(1, pots.get(0).getIntergral());
		// The badge counts plants only.
		assertEquals(2, db().queryCount());
		// The badge on the cart button shows the same count as the database, 2.
		assertEquals("2", badge(page).getText().toString());

		// The same pot chosen for a second plant is tied to that plant too.
		ProductDetailActivity second = open("2", "3").get();
		assertEquals("【特价】￥98", text(second, R.id.detail_member_price));
		tickFirstPot(second);
		second.findViewById(R.id.add_shopping_cart).performClick();
		assertEquals(1, db().queryFlowerPot("2").size());
		assertEquals(1, db().queryFlowerPot("3").size());
		// 3 is the two 虎皮兰 plus the one 君子兰; the pots are not counted.
		assertEquals(3, db().queryCount());
	}

	private static BadgeView badge(ProductDetailActivity page) {
		ViewGroup frame = (ViewGroup) page.findViewById(R.id.detail_shopping_cart).getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof BadgeView) {
				return (BadgeView) frame.getChildAt(i);
			}
		}
		throw new AssertionError("no cart badge");
	}

	@Test
	public void potsUncheckedOnReturnAreLeftOutAndCountsAddUp() {
		ActivityController<ProductDetailActivity> controller = open("3", null);
		ProductDetailActivity page = controller.get();
		tickFirstPot(page);
		// Away (e.g. to the cart) and back: the pot shows unchecked.
		controller.pause().stop().restart().start().resume();
		page.findViewById(R.id.add_shopping_cart).performClick();
		// The pot unchecked on return is left out, and only one plant is added.
		assertTrue(db().queryFlowerPot("3").isEmpty());
		assertEquals(1, db().queryFlower().get(0).getQuantity());

		page.findViewById(R.id.detail_buy_plus_btn).performClick();
		page.findViewById(R.id.add_shopping_cart).performClick();
		// Plus makes the count 2, and adding it to the stored 1 gives 3 in one cart row.
		assertEquals(3, db().queryFlower().get(0).getQuantity());
	}

	@Test
	public void commentsRetryAfterAFailedAnswerAndShowNoneForAnAnswerWithoutList() {
		// The comment list first fails with a 502 HTML page, which shows the tap-to-reload
		// message.
		answer("comment/list.ashx", 502, "<html>Bad Gateway</html>");
		ProductDetailActivity page = open("1", null).get();
		waitFor("the failure", () -> "加载失败，点击重新加载".equals(text(page, R.id.tv_message)));
		// A 200 answer with no list shows no comments after the tap, not a failure.
		answer("comment/list.ashx", 200, "{\"restype\":0}");
		page.findViewById(R.id.tv_message).performClick();
		waitFor("no comments", () -> "暂无评价".equals(text(page, R.id.tv_message)));
	}

	@Test
	public void commentsPanelShowsNoneOrFailureAndRetriesOnTap() {
		// The panel is made straight from the application context and used as a view group: its
		// views are looked up in it and its children counted.
		ProductCommentsFragment panel = new ProductCommentsFragment(RuntimeEnvironment.getApplication());
		answer("comment/list.ashx", 200, "{\"restype\":0}");
		panel.getCommendList("1");
		waitFor("no comments", () -> "暂无评价".equals(text(panel, R.id.tv_message)));
		answer("comment/list.ashx", 502, "<html>Bad Gateway</html>");
		panel.getCommendList("1");
		waitFor("the failure", () -> "加载失败，点击重新加载".equals(text(panel, R.id.tv_message)));
		// With the fakes ended, the retry tap reaches the real server and loads the comment list.
		endFakes();
		panel.findViewById(R.id.tv_message).performClick();
		ListView comments = (ListView) panel.findViewById(R.id.fragment_comments_listview);
		waitFor("the comments", () -> comments.getAdapter() != null);
		// After loading, the panel holds exactly one child.
		assertEquals(1, panel.getChildCount());
	}

	@Test
	public void anotherPlantOpenedIntoThePageShowsItsOwnDetailAndPots() {
		ActivityController<ProductDetailActivity> controller = open("1", null);
		// The new intent sends pid 5 to the same page instance, which must reload its name, pots
		// and picture dots for that plant.
		controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("pid", "5"));
		ProductDetailActivity page = controller.get();
		waitFor("the second plant", () -> "吊兰".equals(text(page, R.id.detail_name)));
		assertEquals(1, ((ListView) page.findViewById(R.id.flowerpot_listview)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.detail_point_group)).getChildCount());
	}

	@Test
	public void favouriteNeedsNoDetailAndARefusalChangesNothing() {
		registerNewUser();
		// The detail request fails with a 500, so the page has no detail when the heart is tapped.
		answer("commodity/info.ashx", 500, "{}");
		ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("pid", "3")).setup().get();
		// Waits until the one faked detail answer has been used.
		waitFor("the detail's failure", () -> faked.size() == 1);
		View heart = page.findViewById(R.id.detail_favorite_btn);
		heart.performClick();
		waitFor("the favourite", heart::isSelected);
		// The removal is answered with restype 1, and the heart must stay selected.
		answer("collect/del.ashx", 200, "{\"restype\":1,\"message\":\"收藏失败\"}");
		heart.performClick();
		// After the second faked answer has been used, settle lets its handling finish before the
		// heart is checked.
		waitFor("the refusal", () -> faked.size() == 2);
		settle();
		assertTrue(heart.isSelected());
	}

	@Test
	public void plantRebuiltFromAParcelKeepsItsPicture() {
		ProductDetail plant = new ProductDetail();
		plant.setCommodityimgs(new ArrayList<String>(Arrays.asList("a.png", "b.png")));
		Parcel parcel = Parcel.obtain();
		plant.writeToParcel(parcel, 0);
		// The parcel is read from position 0, where writing began.
		parcel.setDataPosition(0);
		// The rebuilt plant's image URL is its first picture, a.png.
		assertEquals("a.png", ProductDetail.CREATOR.createFromParcel(parcel).getImageurl());
	}
}
