/*
 * End-to-end tests of ordering in the shop app, run under Robolectric against a live API server.
 * Small helpers post forms straight to the server to add addresses, submit orders and read an
 * order back, so each test can set up data and then check what the app really sent. The screen
 * helpers open the payment result screen or an order's detail and wait until their network answers
 * are shown, then find a tab of my orders and its list rows. Each test builds its own screens and
 * registers a fresh user first, so one test's orders never show up in another's lists.
 */
package com.miviren.flower;

import static com.miviren.flower.CartTest.putInCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miviren.flower.activity.MainActivity;
import com.miviren.flower.activity.cart.ShoppingCartActivity;
import com.miviren.flower.activity.order.AddressListActivity;
import com.miviren.flower.activity.order.MineOrderMainActivity;
import com.miviren.flower.activity.order.OrderDetailActivity;
import com.miviren.flower.activity.order.OrderListFragment;
import com.miviren.flower.activity.order.OrderPreViewActivity;
import com.miviren.flower.activity.product.ProductDetailActivity;
import com.miviren.flower.bean.OrderProductBean;
import com.miviren.flower.utils.SharedPreferencesUtil;
import com.miviren.flower.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The order preview, payment results, my orders and an order's detail. */
public class OrderTest extends ShopTestCase {

	/**
	 * The default address each test gives its user; its four parts are split by dashes.
	 */
	private static final String HOME = "浙江省-杭州市-西湖区-文三路1号";

	// ---------------------------------------------------------------- the server, as other clients use it

	static JSONObject post(String path, String form) {
		// Any failure, whether a bad URL, an I/O error or a body that is not JSON, comes out as an
		// unchecked exception, so a test stops at the call that failed.
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(API_URL + path).openConnection();
			// Turning on output makes HttpURLConnection send a POST, with the form written below
			// as its body.
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			// HttpURLConnection throws from getInputStream when the status is an error, so an
			// error answer never gets parsed.
			try (InputStream in = http.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				// The whole body is buffered first and then parsed as one JSON object.
				return JSON.parseObject(body.toString("UTF-8"));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * String.valueOf turns null into the text "null", so a null value is sent as that word and not
	 * left out.
	 */
	static String enc(Object value) {
		return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
	}

	/**
	 * Posts the address form for the user; the phone number is the same for every address, and
	 * isDefault goes as the text true or false.
	 */
	static void addAddress(String userid, String name, String address, boolean isDefault) {
		post("users/address.ashx", "typeid=3&userid=" + userid + "&consignee=" + enc(name) + "&phone=13900000000&address="
				+ enc(address) + "&isdefault=" + isDefault);
	}

	/** An unpaid order of one 虎皮兰 (45 + 10 freight), submitted for the user; its number. */
	static String newOrder(String userid, int paymode) {
		// The 55.0 amount is one plant at 45 plus 10 freight, matching the single commodity line
		// below with quantity 1.
		JSONObject json = new JSONObject().fluentPut("userid", userid).fluentPut("amount", 55.0).fluentPut("paymode", paymode)
				.fluentPut("consignee", "收货人").fluentPut("consigneeaddress", HOME).fluentPut("consigneephone", "13900000000")
				.fluentPut("typeid", "1").fluentPut("commoditylist",
						new JSONArray().fluentAdd(new JSONObject().fluentPut("id", "3").fluentPut("typeid", 1).fluentPut("quantity", 1)));
		// The add call gives the new order's number in its message field.
		return post("indent/add.ashx", "json=" + enc(json.toJSONString())).getString("message");
	}

	static JSONObject serverOrder(String number) {
		// Reads the first entry of the order info list; an answer with an empty list throws
		// instead of returning null.
		return post("users/indentinfo.ashx", "number=" + number).getJSONArray("list").getJSONObject(0);
	}

	// ---------------------------------------------------------------- screens

	/** Taps a button of the popup shown last; its text. */
	static String tapInPopup(int id) {
		// Robolectric records each popup window the app shows, so this gets the one from the
		// latest tap.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView button = (TextView) popup.getContentView().findViewById(id);
		button.performClick();
		return button.getText().toString();
	}

	static WXPayEntryActivity resultScreen(Intent intent) {
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		// The result screen fills in the order number only after its own request, so a non-empty
		// number means the screen has finished loading.
		waitFor("the order on the result screen", () -> text(result, R.id.order_submit_result_id_text).length() > 0);
		return result;
	}

	static OrderDetailActivity detail(String number) {
		// The order number goes in under the extra orderid, which is also the key the payment and
		// list screens use.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderid", number);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// The shown number must equal the one asked for, so an earlier screen's leftover text
		// cannot end the wait.
		waitFor("the order's detail", () -> text(detail, R.id.order_id_value).equals(number));
		// The screen asks for the detail on create and again on resume: both answers are in.
		waitFor("the second detail answer", ShopTestCase::quiet);
		return detail;
	}

	/** My orders' tab for this state (0 all, 1 unpaid). */
	static OrderListFragment tab(MineOrderMainActivity orders, int state) {
		// Each tab is an OrderListFragment; they differ only in the orderState argument they were
		// made with.
		for (Fragment tab : orders.getSupportFragmentManager().getFragments()) {
			if (tab instanceof OrderListFragment && tab.getArguments().getInt("orderState") == state) {
				return (OrderListFragment) tab;
			}
		}
		// No fragment with that state means my orders did not create that tab.
		throw new AssertionError("no tab for state " + state);
	}

	static ListView orderList(MineOrderMainActivity orders, int state) {
		// The pull-to-refresh view wraps the real ListView, and the test clicks and reads rows on
		// that inner list.
		return ((PullToRefreshListView) tab(orders, state).getView().findViewById(R.id.order_listview)).getRefreshableView();
	}

	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter once header rows are added;
		// unwrapping leaves only the order rows, so counts exclude the pull header.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	// ---------------------------------------------------------------- tests

	@Test
	public void previewChoosesAddressSlotPayAndSubmitsThenAlipayEndsUnpaid() {
		// The user gets a default home address and a second, non-default office one, so choosing
		// an address can be seen to change it.
		String userid = registerNewUser().getId();
		addAddress(userid, "家里", HOME, true);
		addAddress(userid, "公司", "上海市-上海市-浦东新区-世纪大道2号", false);
		// The cart holds the 虎皮兰 that the preview below charges; the 100.0 total fits two at 45
		// plus 10 freight.
		db().add2Cart(new OrderProductBean(1, "3", "虎皮兰", API_URL + "images/p.png", 45f, 2, 5, API_URL + "images/p.png"));
		ShoppingCartActivity cart = CartTest.openCart();
		cart.findViewById(R.id.order_preview_submit_btn).performClick();
		OrderPreViewActivity preview = Robolectric.buildActivity(OrderPreViewActivity.class,
				started(cart, OrderPreViewActivity.class)).setup().get();
		waitFor("the default address", () -> text(preview, R.id.order_preview_consignee_name).equals("家里"));
		settle();
		assertEquals("￥100.0元", text(preview, R.id.order_preview_total_money));
		// Only the online pay choices are offered here; the daofu pay choice stays hidden.
		assertEquals(View.GONE, preview.findViewById(R.id.daofu_pay_radio_layout).getVisibility());

		preview.findViewById(R.id.order_preview_address_layer).performClick();
		Intent pick = started(preview, AddressListActivity.class);
		AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
		ListView addressList = (ListView) addresses.findViewById(R.id.address_listview);
		waitFor("my addresses", () -> addressList.getAdapter() != null && addressList.getAdapter().getCount() == 2);
		addressList.getAdapter().getView(1, null, addressList).findViewById(R.id.address_item_layout).performClick();
		// Robolectric does not hand a finished screen's result back by itself, so the address
		// list's result code and intent are passed to the preview by hand.
		shadowOf(preview).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("公司", text(preview, R.id.order_preview_consignee_name));
		// Picking the office address also stores the first dash-separated part of its address as
		// express_province in shared preferences.
		assertEquals("上海市", SharedPreferencesUtil.getInstance(preview).getString("express_province", null));

		preview.findViewById(R.id.address_time_layer).performClick();
		// The label of the tapped popup button becomes the chosen receive time.
		assertEquals(tapInPopup(R.id.address_time_work), text(preview, R.id.add_address_receive_time_choose));
		// Picking WeChat and then Alipay checks that the pay line follows the last choice and that
		// the Alipay radio is the one left checked.
		preview.findViewById(R.id.weixin_pay_radio_layout).performClick();
		assertEquals("微信", text(preview, R.id.order_preview_pay_type));
		preview.findViewById(R.id.zhifubao_pay_radio_layout).performClick();
		assertEquals("支付宝", text(preview, R.id.order_preview_pay_type));
		assertTrue(((RadioButton) preview.findViewById(R.id.zhifubao_pay_radio)).isChecked());
		((EditText) preview.findViewById(R.id.order_preview_remark_edit)).setText("放门卫处");
		preview.findViewById(R.id.order_preview_submit_btn).performClick();
		// Submitting goes through the Alipay step; once the preview starts another screen, that
		// step is over.
		waitFor("the payment's end", () -> shadowOf(preview).peekNextStartedActivity() != null);

		Intent paid = started(preview, WXPayEntryActivity.class);
		String number = paid.getStringExtra("orderid");
		// The server's copy of the order must hold the office consignee, the remark, pay mode 1
		// and the 100.0 total that the preview showed.
		JSONObject order = serverOrder(number);
		assertEquals("公司", order.getString("consignee"));
		assertEquals("放门卫处", order.getString("describe"));
		assertEquals("1", order.getString("distributionmodel"));
		assertEquals(1, order.getIntValue("paymode"));
		assertEquals(1, order.getIntValue("state"));
		assertEquals(100.0, order.getDoubleValue("amount"), 0.001);
		// A submitted order empties the local cart.
		assertTrue(db().queryFlower().isEmpty());

		WXPayEntryActivity result = resultScreen(paid);
		// The Alipay step does not pay, so the result screen shows failure and the pay type marked
		// unpaid.
		assertEquals("支付失败", text(result, R.id.title_text));
		assertEquals(number, text(result, R.id.order_submit_result_id_text));
		assertEquals("支付宝支付(未支付)", text(result, R.id.order_submit_result_paytype_text));
		// The result screen starts my orders by itself; that start comes before the one from the
		// button below.
		started(result, MineOrderMainActivity.class);
		result.findViewById(R.id.order_submit_result_profile_btn).performClick();
		// The profile button opens the main screen at page 4.
		assertEquals(4, started(result, MainActivity.class).getIntExtra("page", -1));
	}

	/** The cart's check-out orders the chosen pots; ordered plants leave with theirs, the others keep theirs. */
	@Test
	public void cartOrderSendsPotsUnderTheirOwnList() {
		// The cart gets 绿萝 with pot 101, a 君子兰 with no pot and 虎皮兰 with the same pot; the row at
		// index 2 is then tapped on its selected box.
		String userid = registerNewUser().getId();
		addAddress(userid, "家里", HOME, true);
		putInCart("1", "绿萝", 29f, 1, "101", 15f);
		db().add2Cart(new OrderProductBean(1, "2", "君子兰", API_URL + "images/p.png", 98f, 1, 3, API_URL + "images/p.png"));
		putInCart("3", "虎皮兰", 45f, 5, "101", 15f);
		ShoppingCartActivity cart = CartTest.openCart();
		CartTest.tap(cart, 2, R.id.order_product_selected);
		cart.findViewById(R.id.order_preview_submit_btn).performClick();
		OrderPreViewActivity preview = Robolectric.buildActivity(OrderPreViewActivity.class,
				started(cart, OrderPreViewActivity.class)).setup().get();
		waitFor("the default address", () -> text(preview, R.id.order_preview_consignee_name).equals("家里"));
		settle();
		// 152.0 fits 29 for 绿萝, 15 for its pot and 98 for 君子兰, plus 10 freight, with the tapped
		// 虎皮兰 row left out.
		assertEquals("￥152.0元", text(preview, R.id.order_preview_total_money));
		preview.findViewById(R.id.order_preview_submit_btn).performClick();
		waitFor("the payment's end", () -> shadowOf(preview).peekNextStartedActivity() != null);

		JSONObject order = serverOrder(started(preview, WXPayEntryActivity.class).getStringExtra("orderid"));
		// The order lists the two plants and sends the one pot in its own flowerpotlist rather
		// than among the commodities.
		assertEquals(2, order.getJSONArray("commoditylist").size());
		assertEquals(1, order.getJSONArray("flowerpotlist").size());
		assertEquals("白瓷盆", order.getJSONArray("flowerpotlist").getJSONObject(0).getString("name"));
		// 虎皮兰 was not ordered, so it keeps its pot in the cart.
		assertEquals(1, db().queryFlowerPot("3").size());
		db().add2Cart(new OrderProductBean(1, "1", "绿萝", API_URL + "images/p.png", 29f, 1, 1, API_URL + "images/p.png"));
		// 绿萝 added again without a pot totals 29 plus 10 freight; its earlier pot left the cart
		// along with the ordered 绿萝.
		CartTest.assertTotals(CartTest.openCart(), "￥29.0元", "￥10元", "￥39.0元");
	}

	/** A plant's count changed on the cart's preview is what the order lists and charges, freight included. */
	@Test
	public void cartPreviewChargesTheChangedCount() {
		addAddress(registerNewUser().getId(), "家里", HOME, true);
		// The preview is opened with type 1, so it lists the cart's plant and its pot itself, with
		// no cart screen in front.
		putInCart("3", "虎皮兰", 45f, 5, "101", 15f);
		OrderPreViewActivity preview = Robolectric.buildActivity(OrderPreViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderPreViewActivity.class).putExtra("type", 1)).setup().get();
		waitFor("the default address", () -> text(preview, R.id.order_preview_consignee_name).equals("家里"));
		settle();
		ListView lines = (ListView) preview.findViewById(R.id.order_preview_productlist);
		// The plus button on the line raises the count from 1 to 2 without adding a second line.
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.order_product_count_p).performClick();
		assertEquals(1, lines.getAdapter().getCount());
		// 115.0 fits two at 45 plus 15 for the pot plus 10 freight.
		assertEquals("￥115.0元", text(preview, R.id.order_preview_total_money));
		preview.findViewById(R.id.order_preview_submit_btn).performClick();
		waitFor("the payment's end", () -> shadowOf(preview).peekNextStartedActivity() != null);

		JSONObject order = serverOrder(started(preview, WXPayEntryActivity.class).getStringExtra("orderid"));
		assertEquals(115.0, order.getDoubleValue("amount"), 0.001);
		// The server gets the changed count, not the count stored in the cart.
		assertEquals(2, order.getJSONArray("commoditylist").getJSONObject(0).getIntValue("quantity"));
	}

	/** A pull-down while the last one still loads shows each order once; closing lets go of the tabs' receivers. */
	@Test
	public void reloadWhileLoadingShowsEachOrderOnce() {
		String userid = registerNewUser().getId();
		// Three unpaid orders, so a list that loaded twice would show six rows.
		for (int i = 0; i < 3; i++) {
			newOrder(userid, 1);
		}
		ActivityController<MineOrderMainActivity> screen = Robolectric.buildActivity(MineOrderMainActivity.class).setup();
		// Two pull-downs in a row, the second while the first still loads.
		tab(screen.get(), 0).onPullDownToRefresh(null);
		tab(screen.get(), 0).onPullDownToRefresh(null);
		ListView all = orderList(screen.get(), 0);
		// The wait accepts three rows or more, and settle then lets any later answer land, so the
		// exact count of 3 below would catch rows added twice.
		waitFor("my orders", () -> all.getAdapter() != null && rows(all).getCount() >= 3);
		settle();
		assertEquals(3, rows(all).getCount());

		// After destroy, no broadcast receiver whose class is nested in OrderListFragment may
		// still be registered.
		screen.destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.broadcastReceiver.getClass().getEnclosingClass() == OrderListFragment.class));
	}

	@Test
	public void unpaidTabPagesWithoutDoublesAndOpensAnOrder() {
		String userid = registerNewUser().getId();
		String newest = null;
		// 22 unpaid orders: one more than the 21 rows the first page is expected to hold, so the
		// second page adds exactly one.
		for (int i = 0; i < 22; i++) {
			newest = newOrder(userid, 1);
		}
		MineOrderMainActivity orders = Robolectric.buildActivity(MineOrderMainActivity.class).setup().get();
		ListView unpaid = orderList(orders, 1);
		waitFor("the first page", () -> unpaid.getAdapter() != null && rows(unpaid).getCount() == 21);
		View row = rows(unpaid).getView(0, null, unpaid);
		// The newest order comes first and shows its number after X and a space.
		assertEquals("X " + newest, ((TextView) row.findViewById(R.id.order_num_text)).getText().toString());
		assertEquals("未支付", ((TextView) row.findViewById(R.id.order_status)).getText().toString());

		// Pulling up asks for the next page; the count has to end at 22 exactly, with no repeated
		// rows.
		tab(orders, 1).onPullUpToRefresh(null);
		waitFor("the second page", () -> rows(unpaid).getCount() >= 22);
		settle();
		assertEquals(22, rows(unpaid).getCount());

		// ListView position 1 is the first order row, because the pull header sits at position 0;
		// that row is the newest order.
		unpaid.performItemClick(null, 1, 0);
		assertEquals(newest, started(orders, OrderDetailActivity.class).getStringExtra("orderid"));
	}

	@Test
	public void detailShowsOrderAndWeChatPaymentEndsUnpaid() {
		// Pay mode 2 is shown below as WeChat pay.
		String number = newOrder(registerNewUser().getId(), 2);
		// No order preview is open.
		OrderDetailActivity detail = detail(number);
		assertEquals("55.0", text(detail, R.id.order_amount_value));
		assertEquals("收货人", text(detail, R.id.order_consignee_value));
		assertEquals("微信支付(未支付)", text(detail, R.id.order_pay_value));
		// An unpaid order can still be cancelled.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.cancelBtn).getVisibility());

		detail.findViewById(R.id.gotoPay).performClick();
		// Pay is chosen from the popup, which starts the result screen; with no paid answer set,
		// WeChat ends unpaid.
		tapInPopup(R.id.item_popupwindows_Photo);
		WXPayEntryActivity result = resultScreen(started(detail, WXPayEntryActivity.class));
		assertEquals("支付失败", text(result, R.id.title_text));
		assertEquals("微信支付(未支付)", text(result, R.id.order_submit_result_paytype_text));
		// The failed payment leaves the server's state at 1, as it was when the order was made.
		assertEquals(1, serverOrder(number).getIntValue("state"));
		started(result, MineOrderMainActivity.class);
		result.findViewById(R.id.order_submit_result_home_btn).performClick();
		// The home button opens the main screen at page 0.
		assertEquals(0, started(result, MainActivity.class).getIntExtra("page", -1));
	}

	@Test
	public void paidWeChatAnswerFromTheListClearsThisStoredOrder() {
		String number = newOrder(registerNewUser().getId(), 2);
		// An earlier WeChat payment from an order's detail, stored first.
		db().subumitOrder("201401010001", 0);
		MineOrderMainActivity orders = Robolectric.buildActivity(MineOrderMainActivity.class).setup().get();
		ListView all = orderList(orders, 0);
		waitFor("my orders", () -> all.getAdapter() != null && rows(all).getCount() == 1);
		// The pay button on the list row opens the same pay popup as the detail screen.
		rows(all).getView(0, null, all).findViewById(R.id.gotoPay).performClick();
		// The test WeChat factory is told to answer the next payment with success.
		WXAPIFactory.setNextPayAnswerForTest(BaseResp.ErrCode.ERR_OK);
		tapInPopup(R.id.item_popupwindows_Photo);

		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class,
				started(orders, WXPayEntryActivity.class)).setup().get();
		assertEquals("支付成功", text(result, R.id.title_text));
		// After the success, the paid order is gone from the local store, while the earlier stored
		// order is still there.
		assertNull(db().queryOrder(number));
		assertNotNull(db().queryOrder("201401010001"));
	}

	@Test
	public void cancelShowsCancelledOnThePayLine() {
		String number = newOrder(registerNewUser().getId(), 1);
		OrderDetailActivity detail = detail(number);
		assertEquals("支付宝支付(未支付)", text(detail, R.id.order_pay_value));
		// Cancelling asks the server and shows a toast when done; the wait is on that toast's
		// text.
		detail.findViewById(R.id.cancelBtn).performClick();
		waitFor("the cancel", () -> "已取消订单".equals(ShadowToast.getTextOfLatestToast()));
		// The pay line keeps the pay type and marks it cancelled; both the pay and cancel buttons
		// are hidden, and the server's state becomes 4.
		assertEquals("支付宝支付(已取消)", text(detail, R.id.order_pay_value));
		assertEquals("已取消", text(detail, R.id.order_state));
		assertEquals(View.GONE, detail.findViewById(R.id.gotoPay).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.cancelBtn).getVisibility());
		assertEquals(4, serverOrder(number).getIntValue("state"));
	}

	@Test
	public void commentOnAFinishedOrderGoesToTheTappedProduct() {
		registerNewUser();
		// A finished order of the server's data: 吊兰 (5), then 长寿花 (6).
		OrderDetailActivity detail = detail("201501020001");
		ListView items = (ListView) detail.findViewById(R.id.order_detail_listview);
		// The second row is bound as well, so binding it cannot change the first row's comment
		// button.
		View first = items.getAdapter().getView(0, null, items);
		items.getAdapter().getView(1, null, items);
		assertEquals(View.VISIBLE, first.findViewById(R.id.comment).getVisibility());
		first.findViewById(R.id.comment).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_bottom).getVisibility());
		// The nanosecond suffix makes the text unique, so it can only be found in this run's
		// comment.
		String words = "长得很好" + System.nanoTime();
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText(words);
		detail.findViewById(R.id.btn_send).performClick();
		waitFor("the comment", () -> "评论完成".equals(ShadowToast.getTextOfLatestToast()));
		// The comment must be listed under product 5, the tapped row's product, and not under
		// product 6.
		assertTrue(post("comment/list.ashx", "commodityid=5").toJSONString().contains(words));
		assertFalse(post("comment/list.ashx", "commodityid=6").toJSONString().contains(words));

		// Tapping the row itself opens that product's page with pid 5.
		items.performItemClick(first, 0, 0);
		assertEquals("5", started(detail, ProductDetailActivity.class).getStringExtra("pid"));
	}
}
