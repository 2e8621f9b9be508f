/*
 * Checks the cart screen against rows stored straight into the cart database. putInCart stores a
 * plant with one pot tied to it; openCart builds the cart and waits for the freight rule; tap and
 * assertTotals drive and read the screen. A pot is charged once with its plant, and only while
 * that plant is selected. Freight is 10 below 150 and 0 from 150. Pots get no rows of their own,
 * so two plants show two rows.
 */
package com.miviren.flower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.miviren.flower.activity.MainActivity;
import com.miviren.flower.activity.cart.ShoppingCartActivity;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.activity.order.OrderPreViewActivity;
import com.miviren.flower.bean.OrderProductBean;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The cart's rows, totals and freight, quantities, selection, delete and check-out. */
public class CartTest extends ShopTestCase {

	/** A plant of the catalogue with one pot tied to it, as the plant's page stores them. */
	static void putInCart(String plantId, String name, float price, int integral, String potId, float potPrice) {
		// The pot, type 2 with quantity 1, is stored under plantId, so removing that plant also
		// removes the pot, as the tests below check.
		db().addPot2Cart(new OrderProductBean(2, potId, "盆" + potId, API_URL + "images/pot.png", potPrice, 1, 1,
				API_URL + "images/pot.png"), plantId);
		db().add2Cart(new OrderProductBean(1, plantId, name, API_URL + "images/p.png", price, 1, integral,
				API_URL + "images/p.png"));
	}

	/** 虎皮兰 (45) with a 15 pot, and 多肉拼盘 (35) with a 12 pot. */
	static void twoPlantsWithPots() {
		putInCart("3", "虎皮兰", 45f, 5, "101", 15f);
		putInCart("4", "多肉拼盘", 35f, 4, "102", 12f);
	}

	/** The cart tab, under the tabs' host, once the freight rule has arrived. */
	static ShoppingCartActivity openCart() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		// Waiting for the 150 free-freight text makes sure the rule is in before any total is
		// read.
		waitFor("the freight rule", () -> text(cart, R.id.fullPrice).equals("满150元免运费"));
		return cart;
	}

	/** Taps a control of the cart's row at position. */
	static void tap(ShoppingCartActivity cart, int position, int id) {
		ListView list = (ListView) cart.findViewById(R.id.shopping_cart_list);
		// The row is built fresh through the adapter, so the click runs that row's own listener
		// for this position.
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
	}

	static void assertTotals(ShoppingCartActivity cart, String goods, String freight, String total) {
		assertEquals(goods, text(cart, R.id.shangpin_money));
		assertEquals(freight, text(cart, R.id.yun_money));
		assertEquals(total, text(cart, R.id.order_preview_total_money));
	}

	@Test
	public void totalsFollowSelectionQuantityAndFreeFreight() {
		twoPlantsWithPots();
		ShoppingCartActivity cart = openCart();
		assertEquals(2, ((ListView) cart.findViewById(R.id.shopping_cart_list)).getAdapter().getCount());
		// 45 + 15 + 35 + 12 = 107, below 150, so freight is 10 and the total is 117.
		assertTotals(cart, "￥107.0元", "￥10元", "￥117.0元");

		// An unselected plant's pot is not charged.
		tap(cart, 1, R.id.order_product_selected);
		// Only 虎皮兰 is still selected: 45 + 15 = 60, plus 10 freight = 70.
		assertTotals(cart, "￥60.0元", "￥10元", "￥70.0元");

		tap(cart, 0, R.id.order_product_count_p);
		assertEquals(2, db().queryFlower().get(0).getQuantity());
		assertEquals(2, ((ListView) cart.findViewById(R.id.shopping_cart_list)).getAdapter().getCount());
		// Quantity 2 charges the plant twice but its pot once: 90 + 15 = 105, plus 10 = 115.
		assertTotals(cart, "￥105.0元", "￥10元", "￥115.0元");

		View all = cart.findViewById(R.id.shopping_cart_check_all);
		all.performClick();
		// The first tap on check-all clears every selection, leaving only the 10 freight.
		assertTotals(cart, "￥0.0元", "￥10元", "￥10.0元");
		all.performClick();
		// The second tap selects all: 90 + 15 + 35 + 12 = 152, which is at least 150, so freight
		// drops to 0.
		assertTotals(cart, "￥152.0元", "￥0元", "￥152.0元");
	}

	@Test
	public void lastPlantDownToNoneShowsTheEmptyCart() {
		putInCart("3", "虎皮兰", 45f, 5, "101", 15f);
		ShoppingCartActivity cart = openCart();
		// Minus at quantity 1 removes the plant and its pot, and the empty-cart view shows.
		tap(cart, 0, R.id.order_product_count_m);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.shopping_cart_null).getVisibility());
		assertEquals(0, db().queryCount());
		assertTrue(db().queryFlowerPot("3").isEmpty());
	}

	@Test
	public void deleteRemovesSelectedPlantsWithTheirPotsOnly() {
		twoPlantsWithPots();
		ShoppingCartActivity cart = openCart();
		// A count change first rebuilds the rows; the clear still follows the selection shown.
		tap(cart, 0, R.id.order_product_count_p);
		tap(cart, 1, R.id.order_product_selected);
		// The title bar's right button deletes the selected plants. 虎皮兰 goes with pot 101, while
		// the unselected 多肉拼盘 keeps pot 102.
		cart.findViewById(R.id.title_right_btn).performClick();

		List<OrderProductBean> plants = db().queryFlower();
		assertEquals(1, plants.size());
		assertEquals("4", plants.get(0).getId());
		assertEquals(1, db().queryFlowerPot("4").size());
		assertTrue(db().queryFlowerPot("3").isEmpty());
		assertEquals(1, ((ListView) cart.findViewById(R.id.shopping_cart_list)).getAdapter().getCount());
		// The one row left is unselected, so goods are 0 and only the 10 freight counts.
		assertTotals(cart, "￥0.0元", "￥10元", "￥10.0元");
	}

	@Test
	public void checkOutAsksForLoginThenOpensPreviewOfSelectedPlants() {
		twoPlantsWithPots();
		ShoppingCartActivity cart = openCart();
		tap(cart, 1, R.id.order_product_selected);
		View submit = cart.findViewById(R.id.order_preview_submit_btn);
		submit.performClick();
		// With no user logged in, check-out opens the login screen instead of the preview.
		assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

		registerNewUser();
		submit.performClick();
		Intent preview = shadowOf(cart).getNextStartedActivity();
		assertEquals(OrderPreViewActivity.class.getName(), preview.getComponent().getClassName());
		// The preview gets type 2 and only the selected plant, each plant followed by its pot: 3,
		// then 101.
		assertEquals(2, preview.getIntExtra("type", 0));
		List<OrderProductBean> products = preview.getParcelableArrayListExtra("product");
		assertEquals(2, products.size());
		assertEquals("3", products.get(0).getId());
		assertEquals("101", products.get(1).getId());
	}
}
