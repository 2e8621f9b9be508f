/*
 * Checks the search screen and its results screen against the shop server and the app's own
 * database. SearchActivity is built with a type extra, 1 for knowledge and 2 for products as the
 * result tests show. It starts SearchResultActivity with that type and the key, and the tests read
 * those intents back rather than run them. History is stored through FlowerDBService, either by
 * earlier searches or inserted directly, and the tests pause and resume the screen to see a new
 * entry. Results and hot words come from the server, so their rows are awaited on the main looper.
 */
package com.miviren.flower;

import static com.miviren.flower.HomeTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.miviren.flower.activity.knowledge.KnowLedgeDetailActivity;
import com.miviren.flower.activity.product.ProductDetailActivity;
import com.miviren.flower.activity.search.SearchActivity;
import com.miviren.flower.activity.search.SearchResultActivity;
import com.miviren.flower.bean.KnowledgeBean;
import com.miviren.flower.bean.SearchBean;
import com.miviren.flower.db.FlowerDBService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Searching: the key, hot words and history, and the product or knowledge results. */
public class SearchTest extends ShopTestCase {

	/**
	 * The single row the history grid shows when nothing is stored. Clicking it starts nothing.
	 */
	private static final List<String> NO_HISTORY = Arrays.asList("暂无历史记录");

	/**
	 * Returns the controller rather than the activity so tests can pause and resume it and see the
	 * history again.
	 */
	private static ActivityController<SearchActivity> search(int type) {
		return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", type)).setup();
	}

	/**
	 * Lets result screens open without SearchActivity. Type 1 gives knowledge rows and type 2
	 * gives product rows.
	 */
	private static Intent results(int type, String key) {
		return new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("type", type).putExtra("key", key);
	}

	private static List<String> history(SearchActivity search) {
		// The texts of the history grid's rows, in grid order.
		return rows(search.findViewById(R.id.search_history_grid), R.id.search_item_text);
	}

	/** Waits until the result grid shows these texts in its rows' view textId. */
	private static AdapterView<?> shows(SearchResultActivity result, int textId, String... texts) {
		// Both result kinds use this one adapter view, and only the row's text view id differs,
		// which is why it is a parameter.
		AdapterView<?> grid = result.findViewById(R.id.search_result_listview);
		waitFor(Arrays.toString(texts), () -> rows(grid, textId).equals(Arrays.asList(texts)));
		// Returned so the test can click a row once it is known to hold the right item.
		return grid;
	}

	@Test
	public void typedKeyIsSearchedAndKeptInHistory() {
		ActivityController<SearchActivity> controller = search(2);
		SearchActivity search = controller.get();
		EditText key = search.findViewById(R.id.title_search_edit);
		// A key of spaces alone counts as empty: the toast appears and no screen starts.
		key.setText("  ");
		search.findViewById(R.id.title_right_btn).performClick();
		assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		// Surrounding spaces are trimmed before the key is sent and stored.
		key.setText(" 绿萝 ");
		search.findViewById(R.id.title_right_btn).performClick();
		Intent result = started(search, SearchResultActivity.class);
		assertEquals(2, result.getIntExtra("type", 0));
		assertEquals("绿萝", result.getStringExtra("key"));
		// Pausing and resuming lets the history grid show the saved key.
		controller.pause().resume();
		assertEquals(Arrays.asList("绿萝"), history(search));
	}

	@Test
	public void hotWordsAndHistorySearchButThePlaceholderDoesNot() {
		ActivityController<SearchActivity> controller = search(1);
		SearchActivity search = controller.get();
		AdapterView<?> past = search.findViewById(R.id.search_history_grid);
		// With nothing stored, the grid holds the placeholder row, and clicking it must not start
		// a search.
		assertEquals(NO_HISTORY, history(search));
		past.performItemClick(null, 0, 0);
		assertNull(shadowOf(search).getNextStartedActivity());
		AdapterView<?> hot = search.findViewById(R.id.search_hot_key_grid);
		// Hot words come from the server, so their rows are awaited. Position 1 is the second
		// word.
		waitFor("the hot words", () -> rows(hot, R.id.search_item_text).equals(Arrays.asList("绿萝", "多肉", "吊兰", "浇水")));
		hot.performItemClick(null, 1, 1);
		assertEquals("多肉", started(search, SearchResultActivity.class).getStringExtra("key"));
		controller.pause().resume();
		assertEquals(Arrays.asList("多肉"), history(search));
		// Clicking a history row searches its key again with the screen's own type, 1 here.
		past.performItemClick(null, 0, 0);
		Intent again = started(search, SearchResultActivity.class);
		assertEquals(1, again.getIntExtra("type", 0));
		assertEquals("多肉", again.getStringExtra("key"));
	}

	@Test
	public void searchingAKeyOfAFullHistoryKeepsAllEight() {
		// Stores eight keys, 词1 to 词8, with times 1 to 8.
		for (int i = 1; i <= 8; i++) {
			FlowerDBService.instance(RuntimeEnvironment.getApplication()).insertSearchHistory(new SearchBean("词" + i, i));
		}
		ActivityController<SearchActivity> controller = search(2);
		((EditText) controller.get().findViewById(R.id.title_search_edit)).setText("词3");
		// Searching a key already in the history must leave eight rows once the screen has shown
		// the history again.
		controller.get().findViewById(R.id.title_right_btn).performClick();
		controller.pause().resume();
		assertEquals(8, history(controller.get()).size());
	}

	@Test
	public void cleaningTheHistoryLeavesThePlaceholder() {
		FlowerDBService.instance(RuntimeEnvironment.getApplication()).insertSearchHistory(new SearchBean("绿萝", System.currentTimeMillis()));
		SearchActivity search = search(2).get();
		assertEquals(Arrays.asList("绿萝"), history(search));
		// The clean button empties the grid to the placeholder and hides itself. A fresh read from
		// the database confirms the stored rows are gone.
		search.findViewById(R.id.search_history_clean).performClick();
		assertEquals(NO_HISTORY, history(search));
		assertEquals(View.GONE, search.findViewById(R.id.search_history_clean).getVisibility());
		assertTrue(FlowerDBService.instance(search).getSearchHistory().isEmpty());
	}

	@Test
	public void productResultsOpenTheirPlantOrShowNoData() {
		// Type 2 with this key puts the key in the title and shows three plants in this order. The
		// first row opens its detail with pid "2" and price type "3".
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, results(2, "兰")).setup().get();
		assertEquals("兰", ((TextView) result.findViewById(R.id.title_text)).getText().toString());
		shows(result, R.id.recommend_item_name, "君子兰", "虎皮兰", "吊兰").performItemClick(null, 0, 0);
		Intent detail = started(result, ProductDetailActivity.class);
		assertEquals("2", detail.getStringExtra("pid"));
		assertEquals("3", detail.getStringExtra("pricetype"));
		// A key with no match shows the no-data view.
		SearchResultActivity none = Robolectric.buildActivity(SearchResultActivity.class, results(2, "仙人掌")).setup().get();
		waitFor("the no-data view", () -> none.findViewById(R.id.search_result_no_data).getVisibility() == View.VISIBLE);
	}

	@Test
	public void knowledgeResultsAreDrawnAndOpenTheArticle() {
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, results(1, "多肉")).setup().get();
		// Type 1 draws knowledge rows by title. The clicked article reaches the detail screen as a
		// parcelable under "know".
		shows(result, R.id.knowledge_item_title, "多肉度夏要点").performItemClick(null, 0, 0);
		KnowledgeBean article = started(result, KnowLedgeDetailActivity.class).getParcelableExtra("know");
		assertEquals("2", article.getId());
		SearchResultActivity none = Robolectric.buildActivity(SearchResultActivity.class, results(1, "仙人掌")).setup().get();
		waitFor("the no-data view", () -> none.findViewById(R.id.search_result_no_data).getVisibility() == View.VISIBLE);
	}

	@Test
	public void secondSearchShowsItsOwnResults() {
		ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class, results(2, "绿萝")).setup();
		shows(controller.get(), R.id.recommend_item_name, "绿萝");
		// newIntent hands a new type and key to the same activity, which must switch from product
		// to knowledge rows and retitle itself.
		controller.newIntent(results(1, "开花"));
		shows(controller.get(), R.id.knowledge_item_title, "君子兰开花技巧");
		assertEquals("开花", ((TextView) controller.get().findViewById(R.id.title_text)).getText().toString());
	}
}
