/*
 * Drives the address screens for a freshly registered user. The list screen opens the add screen
 * for result, and the add screen saves and closes with 200. The list, once handed that result,
 * reloads its rows. Defaults and deletes are checked on the rows' radio buttons and again on a
 * newly opened list, so what the server kept is seen, not only the tapped state. Delete and pick
 * both close the list with 100.
 */
package com.miviren.flower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.miviren.flower.activity.order.AddressAddActivity;
import com.miviren.flower.activity.order.AddressListActivity;
import com.miviren.flower.activity.order.OrderPreViewActivity;
import com.miviren.flower.bean.AddressBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** My delivery addresses: list, default, add, edit, delete, pick. */
public class AddressTest extends PagesTestCase {

	private static ListView list(AddressListActivity screen) {
		return screen.findViewById(R.id.address_listview);
	}

	/**
	 * A row is the default when its address_subimt radio button is checked; the id is used as the
	 * layout spells it.
	 */
	private static boolean isDefault(AddressListActivity screen, int i) {
		return ((RadioButton) row(list(screen), i).findViewById(R.id.address_subimt)).isChecked();
	}

	private static String name(AddressListActivity screen, int i) {
		return text(row(list(screen), i), R.id.address_receiver_name);
	}

	/** Fills the add screen, saves, and sees it close with 200. */
	private static void save(AddressAddActivity screen, String name, boolean isDefault) {
		((EditText) screen.findViewById(R.id.address_add_name)).setText(name);
		((EditText) screen.findViewById(R.id.address_add_phone)).setText("13900001111");
		((EditText) screen.findViewById(R.id.address_add_district)).setText("海淀区");
		((EditText) screen.findViewById(R.id.address_add_detail)).setText("花园路1号");
		((CheckBox) screen.findViewById(R.id.address_add_default)).setChecked(isDefault);
		// The save is seen as done only once the screen finishes, and the result it hands back
		// must be 200.
		screen.titleRightBtn.performClick();
		waitFor("the saved address", screen::isFinishing);
		assertEquals(200, shadowOf(screen).getResultCode());
	}

	private static void add(String name) {
		// Opens the add screen directly in add mode (operation 1), without a list screen in front
		// of it.
		save(open(AddressAddActivity.class, intent(AddressAddActivity.class).putExtra("operation", 1)), name, false);
	}

	private static AddressListActivity addresses(int rows) {
		AddressListActivity screen = open(AddressListActivity.class, null);
		// A new list screen reads the addresses afresh, so waiting for the row count also confirms
		// what earlier steps stored.
		waitFor("the addresses", () -> count(list(screen)) == rows);
		return screen;
	}

	/** Each saved address is listed (the only one made default); an edit is shown. */
	@Test
	public void addressesAreAddedAndEdited() {
		registerNewUser();
		AddressListActivity screen = open(AddressListActivity.class, null);
		ShadowActivity shadow = shadowOf(screen);
		for (String name : new String[] { "李花", "王草" }) {
			screen.titleRightBtn.performClick();
			ShadowActivity.IntentForResult add = shadow.getNextStartedActivityForResult();
			// The list starts the add screen for result with request code 10 and operation 1.
			// receiveResult below hands the 200 back as the result of that same intent.
			assertEquals(10, add.requestCode);
			assertEquals(1, add.intent.getIntExtra("operation", 0));
			save(open(AddressAddActivity.class, add.intent), name, false);
			shadow.receiveResult(add.intent, 200, null);
			waitFor("the new row", () -> count(list(screen)) > 0 && name.equals(name(screen, count(list(screen)) - 1)));
			// Row 0 stays checked after each add, though every address is saved with isDefault
			// false: the first address becomes the default and the second does not take it.
			assertTrue(isDefault(screen, 0));
		}
		assertFalse(isDefault(screen, 1));

		row(list(screen), 1).findViewById(R.id.address_modify).performClick();
		ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
		// Editing reuses the add screen with operation 2, prefilled from the row, so the name and
		// district typed by save come back.
		assertEquals(2, edit.intent.getIntExtra("operation", 0));
		AddressAddActivity editing = open(AddressAddActivity.class, edit.intent);
		assertEquals("王草", text(editing, R.id.address_add_name));
		assertEquals("海淀区", text(editing, R.id.address_add_district));
		save(editing, "王小草", false);
		shadow.receiveResult(edit.intent, 200, null);
		waitFor("the edited row", () -> "王小草".equals(name(screen, 1)));
		assertEquals(2, count(list(screen)));
	}

	/** The default moves (and the server keeps it); a deleted address is gone. */
	@Test
	public void defaultMovesAndADeletedAddressGoes() {
		registerNewUser();
		add("甲");
		add("乙");
		AddressListActivity screen = addresses(2);
		// It is cleared first, so its becoming true proves that the default tap set it.
		OrderPreViewActivity.refreshDefault = false;
		row(list(screen), 1).findViewById(R.id.address_subimt).performClick();
		assertTrue(isDefault(screen, 1));
		assertFalse(isDefault(screen, 0));
		assertTrue(OrderPreViewActivity.refreshDefault);
		// Lets the default change finish before a new list reads it back.
		settle();

		AddressListActivity again = addresses(2);
		assertTrue(isDefault(again, 1));
		assertFalse(isDefault(again, 0));
		row(list(again), 0).findViewById(R.id.address_delete).performClick();
		waitFor("the deletion", again::isFinishing);
		// Delete closes the list with 100, the same code as picking an address; a fresh list then
		// shows only 乙.
		assertEquals(100, shadowOf(again).getResultCode());
		assertEquals("乙", name(addresses(1), 0));
	}

	/** A delete the server refuses (the address is gone elsewhere) keeps the row and the screen. */
	@Test
	public void refusedDeleteKeepsTheRow() {
		String userid = registerNewUser().getId();
		add("丁");
		AddressListActivity screen = addresses(1);
		String id = ((AddressBean) adapter(list(screen)).getItem(0)).getId();
		// The address is deleted on the server first, so the app's own delete of the same id is
		// refused.
		OrderTest.post("users/address.ashx", "typeid=5&userid=" + userid + "&id=" + id);
		row(list(screen), 0).findViewById(R.id.address_delete).performClick();
		settle();
		assertFalse(screen.isFinishing());
		assertEquals(1, count(list(screen)));
	}

	/** A tapped address goes back to the order. */
	@Test
	public void pickedAddressIsHandedBack() {
		registerNewUser();
		add("丙");
		AddressListActivity screen = addresses(1);
		AddressBean shown = (AddressBean) adapter(list(screen)).getItem(0);
		row(list(screen), 0).findViewById(R.id.address_item_layout).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(100, shadowOf(screen).getResultCode());
		// The picked address travels back as the Parcelable extra "address" and is matched by id.
		assertEquals(shown.getId(), ((AddressBean) shadowOf(screen).getResultIntent().getParcelableExtra("address")).getId());
	}
}
