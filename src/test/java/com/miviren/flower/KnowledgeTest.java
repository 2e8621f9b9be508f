/*
 * Tests the plant-care article screens against the test server: the grid of articles with paging
 * and search, the copy saved for offline use, an article's detail with its pictures, and adding
 * and removing it as a favourite, which also shows under my favourites. The server serves four
 * articles, the first titled 绿萝怎么浇水 with id "1". Each test waits for that count before acting.
 */
package com.miviren.flower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.miviren.flower.activity.knowledge.KnowLedgeDetailActivity;
import com.miviren.flower.activity.knowledge.KnowLedgeListActivity;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.activity.mine.MineFavoriteActivity;
import com.miviren.flower.activity.search.SearchActivity;
import com.miviren.flower.bean.KnowledgeBean;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.protocol.ProtocolService;

import org.junit.Test;

/** The plant-care tab: the article list, an article and its favourite. */
public class KnowledgeTest extends PagesTestCase {

	/**
	 * The articles are in a PullToRefreshGridView, so counts and rows are read from its inner
	 * GridView.
	 */
	private static GridView grid(KnowLedgeListActivity screen) {
		return ((PullToRefreshGridView) screen.findViewById(R.id.knowledge_gridview)).getRefreshableView();
	}

	/** The server's articles, no page after the last one, and the article search. */
	@Test
	public void articlesAreListedPagedAndSearched() {
		KnowLedgeListActivity screen = open(KnowLedgeListActivity.class, null);
		PullToRefreshGridView pull = screen.findViewById(R.id.knowledge_gridview);
		waitFor("the articles", () -> count(grid(screen)) == 4);
		assertEquals("绿萝怎么浇水", text(row(grid(screen), 0), R.id.knowledge_item_title));

		// A pull with false after the four articles shows the last-page toast, stops refreshing
		// and keeps four rows.
		release(pull, screen, false);
		waitFor("the end of the list", () -> "已是最后一页".equals(toast()) && !pull.isRefreshing());
		assertEquals(4, count(grid(screen)));

		// The title's right image opens the search with type 1, the article search.
		Intent search = startedBy(screen.titleRightImg);
		assertEquals(SearchActivity.class.getName(), screenOf(search));
		assertEquals(1, search.getIntExtra("type", 0));
	}

	/** The list saved online is shown offline; pulls end and add nothing. */
	@Test
	public void offlineListIsTheSavedOneAndPullsEnd() {
		// Loading once online saves the list that the offline screen shows next.
		KnowLedgeListActivity online = open(KnowLedgeListActivity.class, null);
		waitFor("the articles", () -> count(grid(online)) == 4);

		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		KnowLedgeListActivity screen = open(KnowLedgeListActivity.class, null);
		PullToRefreshGridView pull = screen.findViewById(R.id.knowledge_gridview);
		assertEquals(4, count(grid(screen)));
		// The saved copy has this server's picture addresses; the bundled one has others.
		assertTrue(((KnowledgeBean) adapter(grid(screen)).getItem(0)).getImageurl().startsWith(API_URL));

		// Offline, pulls with either flag are over when release returns and leave the four rows
		// unchanged.
		release(pull, screen, true);
		assertFalse(pull.isRefreshing());
		assertEquals(4, count(grid(screen)));
		release(pull, screen, false);
		assertFalse(pull.isRefreshing());
		assertEquals(4, count(grid(screen)));
	}

	/** An article with its pictures; its favourite, also under my favourites. */
	@Test
	public void articleOpensAndIsFavourited() {
		KnowLedgeListActivity list = open(KnowLedgeListActivity.class, null);
		waitFor("the articles", () -> count(grid(list)) == 4);
		grid(list).performItemClick(null, 0, 0);
		// The detail is opened from the intent the grid click started, so it gets exactly what the
		// list passes for item 0.
		KnowLedgeDetailActivity screen = open(KnowLedgeDetailActivity.class, next());
		assertEquals("绿萝怎么浇水", screen.titleText.getText().toString());
		WebView web = screen.findViewById(R.id.knowledge_detail_web);
		// The body is a web page whose address is KNOWLEDGE_DETAIL_HTML_URL followed by the
		// article id "1".
		assertEquals(ProtocolService.KNOWLEDGE_DETAIL_HTML_URL + "1", shadowOf(web).getLastLoadedUrl());
		ViewPager pager = screen.findViewById(R.id.knowledge_pager);
		waitFor("the pictures", () -> pager.getAdapter() != null);
		// The article has two pictures, with one dot per page.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.point_group)).getChildCount());

		// A guest is sent to log in.
		assertEquals(LoginActivity.class.getName(), screenOf(startedBy(screen.titleRightImg)));

		UserInfo user = registerNewUser();
		FlowerDBService db = FlowerDBService.instance(screen);
		screen.titleRightImg.performClick();
		// Article favourites are stored with type "3", where topic favourites use "1"; the title
		// image is selected while the favourite exists.
		waitFor("the favourite", () -> db.queryFavorite("1", "3", user.getId()));
		assertTrue(screen.titleRightImg.isSelected());

		MineFavoriteActivity favorites = open(MineFavoriteActivity.class, null);
		waitFor("my favourites", () -> "1".equals(text(favorites, R.id.fav_jingdian_count)));
		favorites.findViewById(R.id.fav_jingdian_layout).performClick();
		GridView grid = favorites.findViewById(R.id.knowledge_gridview);
		assertEquals("绿萝怎么浇水", text(row(grid, 0), R.id.knowledge_item_title));
		grid.performItemClick(null, 0, 0);
		// A click in my favourites passes the whole article as the parcelable "know" extra.
		assertEquals("1", ((KnowledgeBean) next().getParcelableExtra("know")).getId());

		// A second click on the title image removes the favourite, clears the selection and shows
		// the removal toast.
		screen.titleRightImg.performClick();
		waitFor("the favourite to go", () -> !db.queryFavorite("1", "3", user.getId()));
		assertFalse(screen.titleRightImg.isSelected());
		assertEquals("取消收藏成功！", toast());
	}
}
