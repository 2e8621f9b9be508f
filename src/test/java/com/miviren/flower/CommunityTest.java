/*
 * Drives the community screens end to end against the test server: the topic list, one topic with
 * its replies, publishing a topic, and the user's own posts. Each test opens a screen, waits on a
 * condition that only turns true once a server answer has reached the views, and then checks
 * views, started intents, toasts and the local database. Praise, favourites, replies and my posts
 * need a logged-in user, so those tests call registerNewUser first. The guest cases are checked
 * before that call.
 */
package com.miviren.flower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miviren.flower.activity.bbs.TopicDetailActivity;
import com.miviren.flower.activity.bbs.TopicListActivity;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.activity.mine.MineFavoriteActivity;
import com.miviren.flower.activity.mine.MinePublishActivity;
import com.miviren.flower.activity.publish.PublishActivity;
import com.miviren.flower.adapter.TopicListAdapter;
import com.miviren.flower.bean.TopicBean;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.db.FlowerDBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The community tab, a topic, publishing and my posts. */
public class CommunityTest extends PagesTestCase {

	/**
	 * The list is wrapped in a PullToRefreshListView, so rows, counts and the adapter are read
	 * from the inner ListView that getRefreshableView returns.
	 */
	private static ListView topics(TopicListActivity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.topic_listview)).getRefreshableView();
	}

	/**
	 * Opens the list with no intent and returns it only once at least one row exists, so callers
	 * can read row 0 without racing the first page's load.
	 */
	private static TopicListActivity topicList() {
		TopicListActivity screen = open(TopicListActivity.class, null);
		waitFor("the topics", () -> count(topics(screen)) > 0);
		return screen;
	}

	/** Praise and favourite reach the server; share; open; share in my favourites. */
	@Test
	public void topicIsPraisedFavouritedSharedAndOpened() {
		UserInfo user = registerNewUser();
		TopicListActivity screen = topicList();
		// The topic bean is read before any click, so the expected count below is based on the
		// server's state before this praise.
		TopicBean topic = (TopicBean) adapter(topics(screen)).getItem(0);
		View row = row(topics(screen), 0);
		CheckBox praise = row.findViewById(R.id.communicate_item_praise);
		// Expected label is the old praise count plus one; a topic with 4 praises should read 5
		// once the server has accepted the praise.
		String praised = String.valueOf(topic.getPraise() + 1);
		praise.performClick();
		waitFor("the server's count", () -> praised.equals(praise.getText().toString()));
		// After the praise the checkbox must be disabled, and the praise must be recorded in the
		// database under the user's id and the topic's id.
		assertFalse(praise.isEnabled());
		FlowerDBService db = FlowerDBService.instance(screen);
		assertTrue(db.getPriaseState(user.getId(), topic.getId()));
		row.findViewById(R.id.communicate_item_belittle).performClick();
		// The belittle view is the favourite button on a row; the favourite is looked up in the
		// database with type "1" for this user.
		waitFor("the favourite", () -> db.queryFavorite(topic.getId(), "1", user.getId()));

		// Share starts a chooser, so the topic body is checked on the inner intent wrapped under
		// EXTRA_INTENT, not on the chooser itself.
		Intent share = startedBy(row.findViewById(R.id.communicate_item_share));
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(topic.getBody(), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// The row layout opens the detail screen with the topic id under "topicid", the same key
		// the detail test sends.
		Intent detail = startedBy(row.findViewById(R.id.item_layout));
		assertEquals(TopicDetailActivity.class.getName(), screenOf(detail));
		assertEquals(topic.getId(), detail.getStringExtra("topicid"));

		// The server kept both: the list shows the count, my favourites the topic.
		TopicListActivity again = topicList();
		// A freshly opened list reloads from the server. The same topic at row 0 with the raised
		// count shows the praise was stored there, not only in the old row's view.
		assertEquals(topic.getId(), ((TopicBean) adapter(topics(again)).getItem(0)).getId());
		assertEquals(praised, text(row(topics(again), 0), R.id.communicate_item_praise));
		MineFavoriteActivity favorites = open(MineFavoriteActivity.class, null);
		// A new user has no other favourites, so the exchange-section count must read exactly "1".
		waitFor("my favourites", () -> "1".equals(text(favorites, R.id.fav_jiaoliu_count)));
		favorites.findViewById(R.id.fav_jiaoliu_layout).performClick();
		ListView list = favorites.findViewById(R.id.bbs_listview);
		assertEquals(topic.getId(), ((TopicBean) adapter(list).getItem(0)).getId());
		// Share there has no listener and does nothing.
		assertEquals(null, startedBy(row(list, 0).findViewById(R.id.communicate_item_share)));
	}

	/** A null entry in the topics, which the rows' data and click tolerate, is drawn too. */
	@Test
	public void nullTopicIsDrawn() {
		// A null bean is appended after the loaded rows. The last row must still be built, so the
		// adapter's getView has to cope with a null item.
		TopicListActivity screen = topicList();
		((TopicListAdapter) adapter(topics(screen))).add(Arrays.asList((TopicBean) null));
		assertNotNull(row(topics(screen), count(topics(screen)) - 1));
	}

	/**
	 * Collects each row's reply text in order. It is rebuilt on every call, so as a wait condition
	 * it sees rows added after a send.
	 */
	private static List<String> replies(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			texts.add(text(row(list, i), R.id.topic_reply_content));
		}
		return texts;
	}

	/** A topic opens with its replies; a guest is sent to log in; an empty reply is refused; a reply is shown. */
	@Test
	public void topicOpensWithRepliesAndTakesAReply() {
		// Topic "1" is the server's fixed topic whose title, body and one reply are asserted
		// below. The same intent is reused for the guest and for the user.
		Intent intent = intent(TopicDetailActivity.class).putExtra("topicid", "1");
		TopicDetailActivity guest = open(TopicDetailActivity.class, intent);
		ListView list = guest.findViewById(R.id.topic_reply_listview);
		waitFor("the replies", () -> count(list) > 0);
		// Position 0 of the reply adapter is the header with the topic's title and body, so the
		// replies are matched with contains rather than by index.
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("养花求助", text(header, R.id.topic_detail_title_text));
		assertEquals("绿萝叶子发黄怎么办？", text(header, R.id.topic_detail_body));
		assertTrue(replies(list).contains("少浇水，放到散射光处。"));
		((EditText) guest.findViewById(R.id.topic_reply_edit)).setText("试试");
		// With no user, send starts the login screen even though the box holds text.
		assertEquals(LoginActivity.class.getName(), screenOf(startedBy(guest.findViewById(R.id.topic_reply_send))));

		registerNewUser();
		TopicDetailActivity screen = open(TopicDetailActivity.class, intent);
		ListView replies = screen.findViewById(R.id.topic_reply_listview);
		waitFor("the replies", () -> count(replies) > 0);
		EditText edit = screen.findViewById(R.id.topic_reply_edit);
		// Two spaces count as empty, so the send is refused with a toast.
		edit.setText("  ");
		screen.findViewById(R.id.topic_reply_send).performClick();
		assertEquals("回复内容不能为空", toast());
		// nanoTime makes the reply unique, so the wait can't be met by a reply an earlier run left
		// on this shared topic.
		String reply = "换个透气的盆 " + System.nanoTime();
		edit.setText(reply);
		screen.findViewById(R.id.topic_reply_send).performClick();
		waitFor("the reply", () -> replies(replies).contains(reply));
		assertEquals("回复成功", toast());
	}

	/** A published topic is first in the list and in my posts; no page after the last. */
	@Test
	public void publishedTopicIsListedAndInMyPosts() {
		UserInfo user = registerNewUser();
		// The "title" extra prefills the title box; a publish with no body is refused with a
		// toast.
		PublishActivity publish = open(PublishActivity.class, intent(PublishActivity.class).putExtra("title", "晒晒绿萝"));
		assertEquals("晒晒绿萝", text(publish, R.id.publish_title_edit));
		publish.titleRightBtn.performClick();
		assertEquals("内容不能为空", toast());
		String body = "新叶子长出来了 " + System.nanoTime();
		((EditText) publish.findViewById(R.id.publish_body_edit)).setText(body);
		publish.titleRightBtn.performClick();
		// Finishing the publish screen is the completion signal; the success toast is checked
		// after it.
		waitFor("the topic", publish::isFinishing);
		assertEquals("发表成功", toast());

		TopicListActivity screen = topicList();
		// The newest topic is first, and the row's title view shows the body, so the unique body
		// is expected there.
		assertEquals(body, text(row(topics(screen), 0), R.id.communicate_item_title));
		int rows = count(topics(screen));
		PullToRefreshListView pull = screen.findViewById(R.id.topic_listview);
		// A pull with false at the end of the topics must show the last-page toast, stop
		// refreshing and keep the row count unchanged.
		release(pull, screen, false);
		waitFor("the end of the list", () -> "已是最后一页".equals(toast()) && !pull.isRefreshing());
		assertEquals(rows, count(topics(screen)));

		// My posts gets the user as the "mUser" extra. A new user has exactly one post, the one
		// just published.
		MinePublishActivity mine = open(MinePublishActivity.class, intent(MinePublishActivity.class).putExtra("mUser", user));
		PullToRefreshListView minePull = mine.findViewById(R.id.publish_history_listview);
		ListView posts = minePull.getRefreshableView();
		waitFor("my posts", () -> count(posts) == 1);
		assertEquals(body, text(row(posts, 0), R.id.mine_publish_body));
		release(minePull, mine, false);
		waitFor("the end of my posts", () -> "已是最后一页".equals(toast()) && !minePull.isRefreshing());
		assertEquals(1, count(posts));
		// Offline a pull ends at once.
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		// With Wi-Fi off, the pull is already over when release returns, with no wait needed.
		release(minePull, mine, false);
		assertFalse(minePull.isRefreshing());
	}
}
