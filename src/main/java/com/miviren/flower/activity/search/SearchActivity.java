/*
 * Lets the user pick a search key by typing it, from the stored search history or from
 * server-supplied hot keys, and hands it with the search type to SearchResultActivity. History
 * lives in the database through FlowerDBService: loadHistory reads it into the history grid on
 * init, on every resume and after clearing, while save writes each chosen key before the search
 * starts. The no-network dialog is built in initView and must exist before search runs, since
 * search only shows it. The search type comes from the launching intent and is passed on
 * unchanged.
 */
package com.miviren.flower.activity.search;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.adapter.SearchAdapter;
import com.miviren.flower.bean.Product;
import com.miviren.flower.bean.SearchBean;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.NetworkStatus;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.view.CustomAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

    /**
     * Each adapter is created once: the hot-key one is never replaced, and the history one is
     * refilled through reset.
     */
    private SearchAdapter mHotkeyAdapter;
    private SearchAdapter mHistoryAdapter;
    private GridView mHistoryGrid;
    private GridView mHotKeyGrid;
    private TextView mSearchHistoryClean;
    /**
     * Holds either the stored keys or a single placeholder entry when nothing is stored; the clean
     * button's visibility tells the two apart.
     */
    private List<String> mHistoryList;
    private List<String> mHotKeysList;
    /**
     * Raw type extra from the intent; 1 and 2 get labels here, and the value is forwarded as is to
     * the result screen.
     */
    private int mSearchType;
    private String mSearchKey;
    private List<Product> mSearchResult;
    private Dialog dialog;

    public SearchActivity() {
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_search);
        mHistoryGrid = (GridView) findViewById(R.id.search_history_grid);
        mHotKeyGrid = (GridView) findViewById(R.id.search_hot_key_grid);
        mSearchHistoryClean = (TextView) findViewById(R.id.search_history_clean);
        noNetDialog();
    }

    @Override
    public void setListener() {
        titleLeftBtn.setOnClickListener(this);
        titleRightBtn.setOnClickListener(this);
        mSearchHistoryClean.setOnClickListener(this);
        mHistoryGrid.setOnItemClickListener(this);
        mHotKeyGrid.setOnItemClickListener(this);
    }

    @Override
    public void setTitle() {
        titleLayer = (RelativeLayout) findViewById(R.id.search_title);
        super.setTitle();
    }

    @Override
    public void initTitle() {
        titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
        titleLeftBtn.setVisibility(View.VISIBLE);
        titleSearch.setVisibility(View.VISIBLE);
        titleRightBtn.setText(R.string.search_title);
        titleRightBtn.setBackgroundResource(R.color.transparent);
        titleRightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        initSearchType();
        loadHistory();
        loadHotKey();
    }

    private void initSearchType() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // Bundle.getInt returns 0 when "type" is absent, so such a launch keeps type 0 and
            // only the logged label falls back to its default.
            mSearchType = intent.getExtras().getInt("type");
            String type = "养花知识";
            switch (mSearchType) {
                case 1:
                    type = "养花知识";
                    break;
                case 2:
                    type = "绿植商品";
                    break;
            }
            LOG.d("dennis", "搜索类型：" + type);

        }
    }

    /**
     * 获取热点关键字
     */
    private void loadHotKey() {
        String hotWord = ProtocolService.getHotWordUrl();
        RequestParams params = ProtocolService.getInstance(this).getSearchHotWord();
        FlowerHttpClient.post(this, hotWord, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    // optInt yields 0 when restype is missing, so such a response is handled as a
                    // success.
                    int restype = response.optInt("restype");
                    if (restype == 0) {
                        LOG.d("dennis", "搜索热词： " + response.toString());
                        JSONArray arr = response.optJSONArray("list");
                        // The list is parsed into plain strings, but setHotKeyAdapter does nothing
                        // once an adapter exists, so only the first usable response builds the
                        // grid.
                        mHotKeysList = JSON.parseArray(arr.toString(), String.class);
                        setHotKeyAdapter();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
            }
        }, new OnCheckNetCallBack() {

            @Override
            public void checkNet(boolean isConnect) {
            }
        });
    }

    /**
     * 设置热词适配器
     */
    private void setHotKeyAdapter() {
        // An empty or null hot-key list leaves the grid without an adapter.
        if (mHotKeysList != null && !mHotKeysList.isEmpty()) {
            if (mHotkeyAdapter == null) {
                mHotkeyAdapter = new SearchAdapter(this, mHotKeysList);
                mHotKeyGrid.setAdapter(mHotkeyAdapter);
            }
        }
    }

    /**
     * 从数据库获取搜索记录
     */
    private void loadHistory() {
        mHistoryList = FlowerDBService.instance(this).getSearchHistory();
        LOG.d("搜索记录： " + (mHistoryList == null));
        // With stored keys the grid shows four per row, e.g. six keys fill one row of four and one
        // of two; with none, a single-column grid shows one placeholder and the clean button is
        // hidden.
        if (mHistoryList != null && !mHistoryList.isEmpty()) {
            mHistoryGrid.setNumColumns(4);
            mSearchHistoryClean.setVisibility(View.VISIBLE);
        } else {
            mHistoryList = new ArrayList<String>();
            mHistoryList.add("暂无历史记录");
            mHistoryGrid.setNumColumns(1);
            mSearchHistoryClean.setVisibility(View.GONE);
        }

        // The first call creates the adapter; later calls hand the existing adapter the new list.
        if (mHistoryAdapter == null) {
            mHistoryAdapter = new SearchAdapter(this, mHistoryList);
            mHistoryGrid.setAdapter(mHistoryAdapter);
        } else {
            mHistoryAdapter.reset(mHistoryList);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up keys that save wrote before the result screen opened, once the
        // user comes back to this screen.
        loadHistory();
    }

    @Override
    public void click(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.title_right_btn:
                checkAndSearch();
                break;
            case R.id.search_history_clean:
                deleteHistory();
                break;
        }
    }

    /**
     * 清除搜索历史记录
     */
    private void deleteHistory() {
        // The reload after clearing switches the grid to the placeholder and hides the clean
        // button.
        FlowerDBService.instance(this).deleteHistory();
        loadHistory();

    }

    /**
     * 搜索事件验证，并通知网络进行搜索
     */
    private void checkAndSearch() {
        // Whitespace is trimmed, so a query of only spaces counts as empty and is neither saved
        // nor searched.
        mSearchKey = titleSearch.getText().toString().trim();
        if (TextUtils.isEmpty(mSearchKey)) {
            Toast.makeText(this, "搜索内容不能为空！", Toast.LENGTH_LONG).show();
        } else {
            // The key is saved before search, so it is stored even when search only shows the
            // no-network dialog.
            save();
            search();

            dissmissKeyBoard();
        }
    }

    /**
     * 搜索
     */
    private void search() {
        // Depends on dialog having been built by noNetDialog in initView.
        if (!NetworkStatus.getInstance().isConnected()) {
            dialog.show();
        } else {
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra("type", mSearchType);
            intent.putExtra("key", mSearchKey);
            LOG.d("dennis", "开始搜索：mSearchType =" + mSearchType + " ,mSearchKey=" + mSearchKey);
            startActivity(intent);
        }
    }

    private void noNetDialog() {
        // The positive button is wired to this activity, whose onClick dismisses the dialog.
        dialog = new CustomAlertDialogBuilder(this).setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.no_net_connet)).setPositiveButton(getString(R.string.btn_ok), this)
                .create();

    }

    /**
     * 隐藏键盘
     */
    private void dissmissKeyBoard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the title search field, the view that holds the keyboard
        // focus.
        imm.hideSoftInputFromWindow(titleSearch.getWindowToken(), 0);
    }

    /**
     * 保存搜索记录
     */
    private void save() {
        // The history is capped at 8 entries. At 8 or more, the oldest is deleted before
        // inserting a new key, so 8 stays 8; a key already stored is not inserted again, so
        // nothing is deleted for it. The count is read fresh, as saves between reloads add to it.
        List<String> stored = FlowerDBService.instance(this).getSearchHistory();
        if (stored != null && stored.size() >= 8 && !stored.contains(mSearchKey)) {
            FlowerDBService.instance(this).delOneOldHistory();
        }

        // The current time is stored with the key; a failed insert only goes unlogged, and the
        // search still proceeds.
        long time = System.currentTimeMillis();
        SearchBean search = new SearchBean(mSearchKey, time);
        boolean result = FlowerDBService.instance(this).insertSearchHistory(search);
        if (result) {
            Log.d("dennis", "搜索记录 " + search.toString() + " 插入成功！！！");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder of an empty history (clean button hidden) is not a key.
        if (parent == mHistoryGrid && mSearchHistoryClean.getVisibility() != View.VISIBLE) {
            return;
        }
        // Items of both grids are strings; the key is copied into the search field and re-read
        // trimmed, so it matches what checkAndSearch would save, though here there is no empty
        // check and the keyboard is left as is.
        String key = (String) parent.getItemAtPosition(position);
        titleSearch.setText(key);
        mSearchKey = titleSearch.getText().toString().trim();
        save();
        search();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The no-network dialog's single positive button calls this, so pressing it just closes
        // the dialog.
        dialog.dismiss();
    }

}
