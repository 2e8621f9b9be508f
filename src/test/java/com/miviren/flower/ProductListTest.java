/*
 * Drives the plant list screen against the in-JVM shop server. Each test opens ProductListActivity
 * with a feature id and a recommend flag, then runs the main looper until the grid's name column
 * matches an expected order. Taps go straight to view ids, and the drawer's slide is stepped by
 * hand. Pull-ups are faked with touch events from StartTest.pull. Failing server answers come from
 * the base class's fakes, whose recorded request bodies show which page was asked for. Started
 * screens are read back as intents rather than run.
 */
package com.miviren.flower;

import static com.miviren.flower.HomeTest.rows;
import static com.miviren.flower.StartTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.miviren.flower.activity.product.ProductDetailActivity;
import com.miviren.flower.activity.product.ProductListActivity;
import com.miviren.flower.activity.search.SearchActivity;
import com.miviren.flower.adapter.ProductListAdapter;
import com.miviren.flower.bean.Product;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The plant list: sorting, the drawer's filters, paging and its ways out. */
public class ProductListTest extends ShopTestCase {

	/** All six plants, most sold first: the list's first order. */
	private static final String[] BY_SALES = { "多肉拼盘", "绿萝", "虎皮兰", "长寿花", "吊兰", "君子兰" };

	/**
	 * setup() takes the activity through create, start and resume and makes it visible. The rows
	 * come from the server later, so callers wait for them with shows.
	 */
	private static ProductListActivity open(int featureid, boolean recommend) {
		return Robolectric.buildActivity(ProductListActivity.class,
				new Intent().putExtra("featureid", featureid).putExtra("recommend", recommend)).setup().get();
	}

	private static GridView grid(ProductListActivity list) {
		// The pull-to-refresh box wraps the real GridView, and rows, selection and item clicks all
		// go to that inner view.
		return ((PullToRefreshGridView) list.findViewById(R.id.buy_gridview)).getRefreshableView();
	}

	/** Waits until the grid shows these plants in this order. */
	private static void shows(ProductListActivity list, String... names) {
		// List equality makes this exact and order-sensitive. A missing, extra or duplicated row
		// keeps it waiting until waitFor's 15 s limit fails the test.
		waitFor(Arrays.toString(names), () -> rows(grid(list), R.id.recommend_item_name).equals(Arrays.asList(names)));
	}

	private static void tap(ProductListActivity list, int... ids) {
		// Clicks in the given order, so a pair such as a drawer tab followed by one of its options
		// picks that option under that tab.
		for (int id : ids) {
			list.findViewById(id).performClick();
		}
	}

	/** Runs the drawer's slide, as the draw passes would (computeScroll), until it is open or shut. */
	private static void slides(DrawerLayout drawer, boolean open) {
		// computeScroll is called inside the condition so that each check advances the slide one
		// step, and waitFor idles the looper between checks.
		waitFor(open ? "the open drawer" : "the shut drawer", () -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.RIGHT) == open;
		});
	}

	@Test
	public void listsShowTheirPlantsAndCount() {
		// Feature 22 without the recommend flag yields two plants, and the count view shows that
		// number as text.
		ProductListActivity foliage = open(22, false);
		shows(foliage, "绿萝", "吊兰");
		assertEquals("2", ((TextView) foliage.findViewById(R.id.flower_number)).getText().toString());
		// Feature 0 with recommend set gives these three plants in this order.
		shows(open(0, true), "绿萝", "长寿花", "君子兰");
		// This feature and flag give an empty answer: the no-data view appears and the grid is
		// hidden rather than shown empty.
		ProductListActivity none = open(21, true);
		waitFor("the no-data view", () -> none.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid(none).getVisibility());
	}

	@Test
	public void priceOrderTogglesAndSalesOrderReturns() {
		ProductListActivity list = open(0, false);
		shows(list, BY_SALES);
		// The first price tap gives one order and the second gives exactly its reverse. The sales
		// tab then brings back the starting order.
		tap(list, R.id.price_order_by);
		shows(list, "吊兰", "绿萝", "长寿花", "多肉拼盘", "虎皮兰", "君子兰");
		tap(list, R.id.price_order_by);
		shows(list, "君子兰", "虎皮兰", "多肉拼盘", "长寿花", "绿萝", "吊兰");
		tap(list, R.id.sale_order_by);
		shows(list, BY_SALES);
	}

	@Test
	public void drawerFiltersBySpaceSizeOrFeatureAndAllClearsThem() {
		ProductListActivity list = open(0, false);
		shows(list, BY_SALES);
		DrawerLayout drawer = list.findViewById(R.id.drawer_layout);
		// The title's right button opens the drawer, whose slide must be stepped until it reports
		// open.
		tap(list, R.id.title_right_btn);
		slides(drawer, true);
		tap(list, R.id.category_space, R.id.category_3);
		shows(list, "吊兰");
		// Picking an option shuts the drawer again, and the next picks are made with it shut.
		slides(drawer, false);
		tap(list, R.id.category_size, R.id.category_1);
		// Size option 1 yields two plants, neither of which is the one left by space option 3. A
		// new choice therefore replaces the last filter instead of narrowing it, and feature
		// option 4 below replaces it again.
		shows(list, "绿萝", "君子兰");
		tap(list, R.id.category_features, R.id.category_4);
		shows(list, "多肉拼盘");
		// The all button drops the filter and restores the sales order.
		tap(list, R.id.all_btn);
		shows(list, BY_SALES);
	}

	@Test
	public void pullUpShowsTheLastPageWithoutLosingRows() {
		ProductListActivity list = open(0, false);
		shows(list, BY_SALES);
		PullToRefreshGridView box = list.findViewById(R.id.buy_gridview);
		// Position 5 is the last of the six rows, so the grid sits at its end and a pull up asks
		// for the next page.
		grid(list).setSelection(5);
		pull(box, -1);
		waitFor("the end", () -> "已是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		// Six rows in the same order afterwards show the last page added no copies and dropped
		// none.
		shows(list, BY_SALES);
	}

	@Test
	public void failedPullStopsAndTheNextPullAsksForTheSamePage() {
		ProductListActivity list = open(0, false);
		shows(list, BY_SALES);
		PullToRefreshGridView box = list.findViewById(R.id.buy_gridview);
		grid(list).setSelection(5);
		// The first pull-up's request to the city endpoint fails with 500. The wait checks that
		// exactly one faked request went out and that the pull still stopped refreshing.
		answer("common/city.ashx", 500, "{}");
		pull(box, -1);
		waitFor("the city list's failure", () -> faked.size() == 1 && !box.isRefreshing());
		// Only this key is removed, not all fakes through endFakes, so the interceptor stays and
		// faked keeps its first entry for the counts below.
		fakes.remove("common/city.ashx");
		// A 502 with an HTML body replaces the list answer, and the page request becomes faked
		// entry two.
		answer("commodity/list.ashx", 502, "<html>Bad Gateway</html>");
		pull(box, -1);
		waitFor("the page's failure", () -> faked.size() == 2 && !box.isRefreshing());
		// Lets any answer still on its way arrive before the third pull.
		settle();
		pull(box, -1);
		waitFor("the next pull", () -> faked.size() == 3);
		// faked holds request bodies in order: index 1 is the failed page request and index 2 the
		// retry. Both carry &page=2&, so the failure did not move the page on.
		assertTrue(faked.get(1), faked.get(1).contains("&page=2&"));
		assertTrue(faked.get(2), faked.get(2).contains("&page=2&"));
		// An answer without a list is an empty page.
		answer("commodity/list.ashx", 200, "{\"restype\":0,\"total\":6}");
		settle();
		pull(box, -1);
		waitFor("the end", () -> "已是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		shows(list, BY_SALES);
	}

	@Test
	public void productRowShowsItsDescription() {
		Product plant = new Product();
		plant.setName("绿萝");
		plant.setDescribe("耐阴，好养");
		ArrayList<Product> plants = new ArrayList<Product>(Arrays.asList(plant));
		ListView rows = new ListView(RuntimeEnvironment.getApplication());
		// With a null convertView the adapter builds a fresh row, and the ListView is only the
		// parent it is built for.
		View row = new ProductListAdapter(RuntimeEnvironment.getApplication(), plants).getView(0, null, rows);
		assertEquals("耐阴，好养", text(row, R.id.product_item_desc));
	}

	@Test
	public void searchPlantAndTopButtonLeadOnward() {
		ProductListActivity list = open(0, false);
		shows(list, BY_SALES);
		// The search field acts as a button here: tapping it starts SearchActivity with type 2,
		// the type SearchTest uses for products.
		tap(list, R.id.title_search_edit);
		assertEquals(2, started(list, SearchActivity.class).getIntExtra("type", 0));
		// started() takes the newest started intent each time. Position 1 opens the detail with
		// pid "1", and position 5 carries price type "3".
		grid(list).performItemClick(null, 1, 1);
		assertEquals("1", started(list, ProductDetailActivity.class).getStringExtra("pid"));
		grid(list).performItemClick(null, 5, 5);
		assertEquals("3", started(list, ProductDetailActivity.class).getStringExtra("pricetype"));
		grid(list).setSelection(5);
		// Idling 100 ms lets the new selection lay out before the first visible position is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(grid(list).getFirstVisiblePosition() == 0);
		// The top button must bring the first visible row back to 0.
		tap(list, R.id.scroll_top_btn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, grid(list).getFirstVisiblePosition());
	}
}
