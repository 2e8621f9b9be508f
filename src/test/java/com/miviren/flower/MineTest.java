/*
 * Covers the mine tab and the screens it leads to, against the test server: login and logout, the
 * entries a guest and a user get, editing the profile with the birthday wheels and a cropped album
 * picture, feedback and the update offer in settings, and pushes. Login state is checked in three
 * places: the mine screen's views, app().isLogin(), and app().login() with no argument, which is
 * used here to play the next start from what the database kept. Tests that need a user register
 * one first, after any guest checks.
 */
package com.miviren.flower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miviren.flower.activity.mine.CompleteUserInfo;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.activity.mine.MineActivity;
import com.miviren.flower.activity.mine.MineFavoriteActivity;
import com.miviren.flower.activity.mine.MineFlowerListActivity;
import com.miviren.flower.activity.mine.MineFlowerPushAcitivy;
import com.miviren.flower.activity.mine.MinePublishActivity;
import com.miviren.flower.activity.order.AddressListActivity;
import com.miviren.flower.activity.order.MineOrderMainActivity;
import com.miviren.flower.activity.settings.SettingsActivity;
import com.miviren.flower.activity.settings.UpdateSelfDialog;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.UpdateData;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.crop.Crop;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.ordertime.WheelView;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The mine tab: login, profile, its entries, logout, profile editing, settings, pushes. */
public class MineTest extends PagesTestCase {

	private static FlowerApplication app() {
		return FlowerApplication.getInstance();
	}

	/**
	 * Opens mine and returns once the nickname shows the user's name, which needs the profile
	 * answer. A caller that renames the user sets the new name on the bean first.
	 */
	private static MineActivity mineOf(UserInfo user) {
		MineActivity mine = open(MineActivity.class, null);
		waitFor("the profile", () -> user.getUsername().equals(text(mine, R.id.mine_nick_name)));
		return mine;
	}

	/**
	 * Fills phone and password and submits without waiting; callers wait on the outcome
	 * themselves.
	 */
	private static void logIn(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.login_phone_edit)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
		login.findViewById(R.id.login_submit_btn).performClick();
	}

	/** A wrong password stores nothing; a registered user is shown and restored at the next start. */
	@Test
	public void wrongPasswordIsRefusedAndARegisteredUserIsShown() {
		MineActivity guest = open(MineActivity.class, null);
		assertEquals(View.VISIBLE, guest.findViewById(R.id.mine_login_btn).getVisibility());
		assertEquals(View.GONE, guest.findViewById(R.id.mine_profile_info_layer).getVisibility());
		LoginActivity login = open(LoginActivity.class, startedBy(guest.findViewById(R.id.mine_login_btn)));
		// A wrong password must leave both the application's user and the database's auto-login
		// empty.
		logIn(login, "13800000000", "wrong");
		waitFor("the refusal", () -> "手机号或密码错误".equals(toast()));
		assertNull(app().isLogin());
		assertNull(FlowerDBService.instance(login).autoLogin());

		UserInfo user = registerNewUser();
		MineActivity mine = mineOf(user);
		assertEquals("0", text(mine, R.id.mine_integral));
		assertEquals(View.GONE, mine.findViewById(R.id.mine_login_btn).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.logout_btn).getVisibility());
		// logout followed by login() restores the stored user, so a registered user survives a
		// restart.
		app().logout();
		app().login();
		assertEquals(user.getId(), app().isLogin().getId());
	}

	/** Logout forgets the user here and at the next start; a login by password brings them back. */
	@Test
	public void logoutForgetsTheUserAndLoginBringsThemBack() {
		UserInfo user = registerNewUser();
		// A controller keeps this screen so it can be paused and resumed after the login screen
		// finishes, which is when the profile is expected to reload.
		ActivityController<MineActivity> controller = Robolectric.buildActivity(MineActivity.class, intent(MineActivity.class)).setup();
		MineActivity mine = controller.get();
		// A loaded avatar shows the profile has arrived before the logout.
		waitFor("the avatar", () -> ((ImageView) mine.findViewById(R.id.mine_user_avatar)).getDrawable() != null);
		mine.findViewById(R.id.logout_btn).performClick();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_login_btn).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.mine_profile_info_layer).getVisibility());
		assertNull(app().isLogin());
		// After a logout, a restart must not bring the user back.
		app().login();
		assertNull(app().isLogin());

		LoginActivity login = open(LoginActivity.class, startedBy(mine.findViewById(R.id.mine_login_btn)));
		// This time the user returns through the password form, using the phone and "secret".
		logIn(login, user.getPhone(), "secret");
		waitFor("the login", login::isFinishing);
		controller.pause().resume();
		waitFor("the profile", () -> user.getUsername().equals(text(mine, R.id.mine_nick_name)));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_profile_info_layer).getVisibility());
	}

	/** A late avatar after a quick logout neither crashes the screen nor logs the user back in. */
	@Test
	public void logoutWhileTheAvatarLoadsStaysLoggedOut() {
		UserInfo user = registerNewUser();
		// Pausing the image loader holds the avatar download until after the logout, so its result
		// lands on a logged-out screen.
		ImageLoader.getInstance().pause();
		MineActivity mine = mineOf(user);
		mine.findViewById(R.id.logout_btn).performClick();
		ImageLoader.getInstance().resume();
		// A non-empty memory cache shows the download has finished, yet no user may come back and
		// the avatar view must stay empty.
		waitFor("the avatar's download", () -> !ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
		assertNull(app().isLogin());
		assertNull(((ImageView) mine.findViewById(R.id.mine_user_avatar)).getDrawable());
	}

	/** A login whose profile the server can't give (one it doesn't know) still logs out. */
	@Test
	public void userWithoutAProfileLogsOut() {
		// A user with id "0", whom the server doesn't know, and an empty image is put straight
		// into the database and the application, with no server login.
		UserInfo gone = new UserInfo();
		gone.setId("0");
		gone.setUsername("gone");
		gone.setImg("");
		db().login(gone);
		app().login(gone);
		MineActivity mine = open(MineActivity.class, null);
		// settle lets the failed profile request run out before the logout is clicked.
		settle();
		mine.findViewById(R.id.logout_btn).performClick();
		assertNull(app().isLogin());
		app().login();
		assertNull(app().isLogin());
	}

	/** After a logout on another Mine screen (Home opens one), this one's entries ask for a login. */
	@Test
	public void logoutElsewhereLeavesNoUserForTheEntries() {
		UserInfo user = registerNewUser();
		// tab stands for the Mine screen Home keeps, while a second one opened by mineOf does the
		// logout. After pause and resume, each of the four entries on tab must lead to login.
		ActivityController<MineActivity> tab = Robolectric.buildActivity(MineActivity.class, intent(MineActivity.class)).setup();
		waitFor("the profile", () -> user.getUsername().equals(text(tab.get(), R.id.mine_nick_name)));
		mineOf(user).findViewById(R.id.logout_btn).performClick();
		tab.pause().resume();
		for (int id : new int[] { R.id.mine_order_layer, R.id.mine_address_layer, R.id.mine_publish_layer, R.id.mine_favorite_layer }) {
			assertEquals(LoginActivity.class.getName(), screenOf(startedBy(tab.get().findViewById(id))));
		}
	}

	/** A guest is sent to log in (the avatar too); a user gets each page. */
	@Test
	public void entriesSendAGuestToLoginAndOpenTheUsersPages() {
		MineActivity guest = open(MineActivity.class, null);
		// For a guest, the avatar and the four user entries lead to login, while the flower list
		// and settings open for anyone.
		for (int id : new int[] { R.id.mine_user_avatar, R.id.mine_order_layer, R.id.mine_address_layer, R.id.mine_publish_layer,
				R.id.mine_favorite_layer }) {
			assertEquals(LoginActivity.class.getName(), screenOf(startedBy(guest.findViewById(id))));
		}
		assertEquals(MineFlowerListActivity.class.getName(), screenOf(startedBy(guest.findViewById(R.id.mine_flower_layer))));
		assertEquals(SettingsActivity.class.getName(), screenOf(startedBy(guest.findViewById(R.id.mine_set_layer))));

		UserInfo user = registerNewUser();
		MineActivity mine = mineOf(user);
		// For a user, both the profile area and the avatar open the profile editor, which gets the
		// username as an extra.
		Intent edit = startedBy(mine.findViewById(R.id.mine_profile_info_layer));
		assertEquals(CompleteUserInfo.class.getName(), screenOf(edit));
		assertEquals(user.getUsername(), edit.getStringExtra("username"));
		assertEquals(CompleteUserInfo.class.getName(), screenOf(startedBy(mine.findViewById(R.id.mine_user_avatar))));
		assertEquals(MineOrderMainActivity.class.getName(), screenOf(startedBy(mine.findViewById(R.id.mine_order_layer))));
		assertEquals(AddressListActivity.class.getName(), screenOf(startedBy(mine.findViewById(R.id.mine_address_layer))));
		Intent posts = startedBy(mine.findViewById(R.id.mine_publish_layer));
		assertEquals(MinePublishActivity.class.getName(), screenOf(posts));
		assertEquals(user.getId(), ((UserInfo) posts.getParcelableExtra("mUser")).getId());
		assertEquals(MineFavoriteActivity.class.getName(), screenOf(startedBy(mine.findViewById(R.id.mine_favorite_layer))));
	}

	private static View popup() {
		// The latest popup window of the application holds both the birthday wheels and the
		// picture menu, so one helper serves both.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static WheelView wheel(View popup, int id) {
		return popup.findViewById(id);
	}

	/** The year, month and day items the birthday wheels show. */
	private static List<Integer> birthdayItems(View popup) {
		// These are item indices, not shown values; month and day items count from 0.
		return Arrays.asList(wheel(popup, R.id.year).getCurrentItem(), wheel(popup, R.id.month).getCurrentItem(),
				wheel(popup, R.id.day).getCurrentItem());
	}

	private static File png(File file) throws Exception {
		file.getParentFile().mkdirs();
		// Writes a real 60 by 40 PNG, creating the parent directories first, so the screen has an
		// image it can decode.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** The user's profile as the server answers it. */
	private static JSONObject profile(Activity screen, String userId) {
		// A one-element array lets the anonymous handler hand back the answer, since a captured
		// local must be effectively final.
		JSONObject[] answer = new JSONObject[1];
		FlowerHttpClient.post(screen, ProtocolService.getProfileURL(), ProtocolService.getInstance(screen).getProfileParams(userId, ProtocolService.TYPE_PROFILE, 1),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						answer[0] = response;
					}
				}, null);
		// Only onSuccess with a JSON object fills the slot, so the result is a successful answer.
		waitFor("the profile", () -> answer[0] != null);
		return answer[0];
	}

	/** Nickname, birthday by the wheel (and sign), an album picture cropped; saved; the wheel reopens there. */
	@Test
	public void profileIsEditedWithTheBirthdayWheelAndACroppedAvatar() throws Exception {
		UserInfo user = registerNewUser();
		CompleteUserInfo screen = open(CompleteUserInfo.class, startedBy(mineOf(user).findViewById(R.id.mine_profile_info_layer)));
		settle();
		assertEquals(user.getUsername(), text(screen, R.id.nicname_edit));
		((EditText) screen.findViewById(R.id.nicname_edit)).setText("改过的名字");

		screen.findViewById(R.id.date_layout).performClick();
		View wheels = popup();
		// The wheels open at year item 100, month item 0, day item 0.
		assertEquals(Arrays.asList(100, 0, 0), birthdayItems(wheels));
		List<Integer> heard = new ArrayList<Integer>();
		// The listener must hear only the month change, to item 1.
		wheel(wheels, R.id.month).addChangingListener((wheel, oldValue, newValue) -> heard.add(newValue));
		wheel(wheels, R.id.year).setCurrentItem(90);
		wheel(wheels, R.id.day).setCurrentItem(30);
		// Day item 30 (the 31st) is set before the month moves to item 1 (February), so the month
		// change has to move the day.
		wheel(wheels, R.id.month).setCurrentItem(1);
		assertEquals(Arrays.asList(1), heard);
		// The 31st moves to the last day of February.
		assertEquals(Arrays.asList(90, 1, 27), birthdayItems(wheels));
		// Confirming writes 1990-02-28: year item 90 is shown as 1990, month item 1 as 02 and day
		// item 27 as 28. The sign for that date is 双鱼座.
		wheels.findViewById(R.id.birthday_sure_btn).performClick();
		assertEquals("1990-02-28", text(screen, R.id.date_edit));
		assertEquals("双鱼座", text(screen, R.id.constellation_edit));

		// The album pick (9162), then the crop (6709), whose output is uploaded.
		screen.findViewById(R.id.pic_layout).performClick();
		popup().findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity shadow = shadowOf(screen);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(9162, pick.requestCode);
		Uri album = Uri.fromFile(png(new File(screen.getCacheDir(), "album.png")));
		// The album result carries the PNG's file URI, and receiving it must start the crop with
		// that same URI as its data.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(album));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals(6709, crop.requestCode);
		assertEquals(album, crop.intent.getData());
		// The output URI is read from the crop intent, and a PNG is written there before the crop
		// result is delivered.
		Uri output = Crop.getOutput(crop.intent);
		png(new File(output.getPath()));
		ImageView picture = screen.findViewById(R.id.complete_pic);
		// The old drawable is kept so the wait can see the cropped picture replace it.
		Drawable before = picture.getDrawable();
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		waitFor("the cropped picture", () -> picture.getDrawable() != before);

		screen.findViewById(R.id.submit_btn).performClick();
		waitFor("the saved profile", screen::isFinishing);
		assertEquals("提交成功", toast());
		// The server's stored image address shows the cropped picture was uploaded, not only shown
		// on screen.
		assertTrue(profile(screen, user.getId()).getString("img").startsWith(API_URL + "images/upload-"));

		// The bean gets the new name so mineOf waits for it. The reopened editor shows the saved
		// date, trimmed, and the wheel reopens at items 90, 1, 27.
		user.setUsername("改过的名字");
		CompleteUserInfo again = open(CompleteUserInfo.class, startedBy(mineOf(user).findViewById(R.id.mine_profile_info_layer)));
		assertEquals("1990-02-28", text(again, R.id.date_edit).trim());
		again.findViewById(R.id.date_layout).performClick();
		assertEquals(Arrays.asList(90, 1, 27), birthdayItems(popup()));
	}

	/** Settings: feedback reaches the server (an empty one is refused); the update dialog only for a newer version. */
	@Test
	public void feedbackIsSentAndUpdateOffersOnlyANewerVersion() {
		SettingsActivity screen = open(SettingsActivity.class, null);
		View send = screen.findViewById(R.id.settings_feedback_btn);
		// An empty feedback is refused with a toast; a sent one is answered by the server and
		// clears the box.
		send.performClick();
		assertEquals(screen.getString(R.string.settings_feedback_empty), toast());
		EditText message = screen.findViewById(R.id.settings_message_edit);
		message.setText("希望多上架多肉");
		send.performClick();
		waitFor("the server's answer", () -> screen.getString(R.string.settings_feedback_ok).equals(toast()));
		assertEquals("", message.getText().toString());

		// The server offers the installed version: no dialog.
		screen.findViewById(R.id.settings_update_layer).performClick();
		// The server offers the installed version, so the check ends with the newest-version toast
		// and shows no dialog.
		waitFor("the version check", () -> screen.getString(R.string.settings_version_newest).equals(toast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		UpdateData update = new UpdateData();
		update.setVersioncode("1.0");
		update.setApploadurl(API_URL + "download/flower.apk");
		update.setDescribe("新版本");
		// actionOpenUpdateDialog returns false for version 1.0 and true for 1.1; only 1.1 shows
		// the dialog with the describe text.
		assertFalse(UpdateSelfDialog.actionOpenUpdateDialog(screen, update));
		update.setVersioncode("1.1");
		assertTrue(UpdateSelfDialog.actionOpenUpdateDialog(screen, update));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("新版本", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button starts an intent whose data is the download address.
		assertEquals(Uri.parse(API_URL + "download/flower.apk"), next().getData());
	}

	/** The push bind keeps the ids for the server; a pushed flower is listed by title, then its messages. */
	@Test
	public void pushedFlowerIsListedByTitle() {
		Context app = RuntimeEnvironment.getApplication();
		PushManager.startWork(app, 0, "flower-push-key");
		// Idling the main looper lets the bind's callbacks run before the preferences are read for
		// the app id, user id and channel id.
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);
		assertEquals("flower-push-key", prefs.getString("baidu_appid", ""));
		assertFalse(prefs.getString("baidu_userid", "").isEmpty());
		assertFalse(prefs.getString("baidu_channelid", "").isEmpty());

		MineFlowerListActivity empty = open(MineFlowerListActivity.class, null);
		// With no pushes yet, the flower list shows its no-data view.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.search_result_no_data).getVisibility());
		// The push is sent as a package-scoped broadcast with the receiver's message action. Its
		// JSON holds the flower's id, name, title, content and time.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName()).putExtra(
				PushMessageReceiver.EXTRA_MESSAGE, "{\"pushId\":\"7\",\"pushName\":\"绿萝\",\"pushTitle\":\"绿萝养护\","
						+ "\"pushContent\":\"该浇水了\",\"pushTime\":\"2015-03-01 08:00\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		MineFlowerListActivity screen = open(MineFlowerListActivity.class, null);
		ListView titles = screen.findViewById(R.id.flower_list);
		assertEquals(1, count(titles));
		// The new list has one row, titled by pushTitle rather than pushName.
		assertEquals("绿萝养护", text(row(titles, 0), R.id.mine_flower_item_title));
		titles.performItemClick(null, 0, 0);
		// Clicking the row opens the messages screen, which shows the pushed content and time.
		MineFlowerPushAcitivy pushes = open(MineFlowerPushAcitivy.class, next());
		ListView messages = pushes.findViewById(R.id.flower_push_list);
		assertEquals(1, count(messages));
		assertEquals("该浇水了", text(row(messages, 0), R.id.mine_flower_push_content));
		assertEquals("2015-03-01 08:00", text(row(messages, 0), R.id.mine_flower_push_time));
	}
}
