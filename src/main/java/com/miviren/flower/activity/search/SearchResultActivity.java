/*
 * Shows the results for a search type and key received as intent extras. It first resolves an area
 * id: the city list is fetched from the server on WiFi, or read from the cache otherwise or when
 * that request fails, and the first city whose name starts with the stored current city or
 * district supplies the id. Key and area id are posted to a type-specific URL, and the returned
 * list fills a grid with knowledge items for type 1 or products for type 2, or a no-data layer
 * replaces the grid. initView must run before initTitle, which reads the intent field initView
 * assigns.
 */
package com.miviren.flower.activity.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.activity.knowledge.KnowLedgeDetailActivity;
import com.miviren.flower.activity.product.ProductDetailActivity;
import com.miviren.flower.adapter.SearchResultAdapter;
import com.miviren.flower.bean.FlowerBean;
import com.miviren.flower.bean.KnowledgeBean;
import com.miviren.flower.bean.LocateCity;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.NetworkStatus;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.SharedPreferencesUtil;
import com.miviren.flower.utils.Utils;
import com.miviren.flower.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity {

    /**
     * The result grid and mNoneData are toggled together, one visible and the other gone.
     */
    private MyGridView mListView;
    private int mSearchType;
    private String mSearchKey;
    /**
     * Shared by both result types; it is created at most once per intent, since onNewIntent clears
     * it and setProductAdapter and setKnowledgeAdapter skip creation while it exists.
     */
    private SearchResultAdapter mAdapter;
    private List<KnowledgeBean> mKnowledgeList;
    private List<FlowerBean> mProductList;
    /**
     * The launching intent, or the latest one from onNewIntent; initTitle and initSearch read
     * their extras from it.
     */
    private Intent intent;
    private RelativeLayout mNoneData;

    public SearchResultActivity() {
    }

    @Override
    public void setTitle() {
        titleLayer = (RelativeLayout) findViewById(R.id.search_result_title);
        super.setTitle();
    }

    @Override
    public void initTitle() {
        titleRightBtn.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        // Reads the key from the intent field, which is assigned only in initView and onNewIntent,
        // so this must not run before them.
        mSearchKey = intent.getExtras().getString("key");
        titleText.setText(mSearchKey);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_search_result);
        intent = getIntent();
        mNoneData = (RelativeLayout) findViewById(R.id.search_result_no_data);
        mListView = (MyGridView) findViewById(R.id.search_result_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 opens the knowledge detail with the whole bean as the "know" extra; any
                // other type is treated as a product.
                MyGridView gridView = (MyGridView) parent;
                if (mSearchType == 1) {
                    Intent intent = new Intent(SearchResultActivity.this, KnowLedgeDetailActivity.class);
                    intent.putExtra("know", (KnowledgeBean) gridView.getItemAtPosition(position));
                    SearchResultActivity.this.startActivity(intent);
                    return;
                }
                // A product is read as a FlowerBean; its id is passed on as "pid", with its price type.
                FlowerBean flowerInfo = (FlowerBean) gridView.getItemAtPosition(position);
                Intent intent = new Intent(SearchResultActivity.this, ProductDetailActivity.class);
                intent.putExtra("pid", flowerInfo.getId());
                intent.putExtra("pricetype", flowerInfo.getPricetype());
                SearchResultActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        initSearch();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOG.d("dennis", "SingleTask 获取intent参数！！！！");
        // Re-entry repeats the whole city lookup and search with the new key.
        setIntent(intent);
        this.intent = intent;
        // Clearing the adapter lets the new search build a fresh one; otherwise setProductAdapter
        // and setKnowledgeAdapter would skip creation and the grid would keep the previous
        // results.
        mAdapter = null;
        // initTitle re-reads the key from the new intent so the title shows it.
        initTitle();
        initSearch();
    }

    private void initSearch() {
        LOG.d("dennis", "进入了搜索结果页面！！！！！！！！！！！！！！！！！！！");
        if (intent != null) {
            // getInt gives 0 for a missing type, and type 0 later skips the search entirely,
            // leaving both the grid and the no-data layer as they are.
            mSearchType = intent.getExtras().getInt("type");
            mSearchKey = intent.getExtras().getString("key");
            LOG.d("dennis", "搜索类型：" + mSearchType + " ,搜索关键字： " + mSearchKey);
            // The search itself waits for the city lookup, because it needs the area id.
            initCityList(this);
        } else {
            // A null intent closes the screen with a toast instead of searching.
            FlowerUtils.showLongToast(this, "搜错参数非法，请重新搜索！！！");
            finish();
        }
    }

    @Override
    public void setListener() {
        titleLeftBtn.setOnClickListener(this);
    }

    @Override
    public void click(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
        }
    }

    /**
     * 初始化所有城市数据
     */
    private void initCityList(final Context context) {
        // Only a WiFi connection triggers a fresh download; any other state uses the cached list.
        if (NetworkStatus.getInstance().isWiFiConnected()) {
            ProtocolService.getInstance(this).getCityList(this, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    List<LocateCity> LocateCityList = new ArrayList<LocateCity>();
                    // A missing restype reads as 0; any other value skips parsing and leaves the
                    // list empty, so a valid search ends in the no-data layer.
                    int restype = response.optInt("restype");
                    if (restype == 0) {
                        try {
                            JSONArray listJSONArray = response.getJSONArray("citylist");
                            for (int i = 0; i < listJSONArray.length(); i++) {
                                // Each top-level entry of "citylist" holds a "children" array;
                                // only these children become LocateCity entries, with the id from
                                // "id" and the name from "text".
                                JSONArray childrenJSONArray = listJSONArray.getJSONObject(i).getJSONArray("children");
                                for (int c = 0; c < childrenJSONArray.length(); c++) {
                                    LocateCity locateCity = new LocateCity();
                                    JSONObject childrenJSONObject = childrenJSONArray.getJSONObject(c);
                                    locateCity.id = childrenJSONObject.getInt("id");
                                    locateCity.name = childrenJSONObject.getString("text");
                                    LocateCityList.add(locateCity);
                                }
                            }
                            // The raw response is cached only when the whole list parsed; on an
                            // exception the entries read so far are still used for matching below.
                            Utils.saveCityListData(response.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // 查询搜索数据
                    if (!TextUtils.isEmpty(mSearchKey) && mSearchType != 0) {
                        // The stored current city and district, with fixed defaults when unset,
                        // are the names matched against the list.
                        String citys = SharedPreferencesUtil.getInstance(ctx).getString("current_city", "北京");
                        String district = SharedPreferencesUtil.getInstance(ctx).getString("current_district", "北京市");
                        String areaId = "";
                        if (LocateCityList != null && LocateCityList.size() > 0) {
                            for (int i = 0; i < LocateCityList.size(); i++) {
                                String name = LocateCityList.get(i).name;
                                // The first entry whose name begins with either the city or the
                                // district wins; e.g. with city "Foo", entries {11, "Bar"} and
                                // {12, "Foo City"} give areaId "12" and the loop stops.
                                if (name.startsWith(citys) || name.equals(citys) || name.startsWith(district)
                                        || name.equals(district)) {
                                    areaId = "" + LocateCityList.get(i).id;
                                    break;
                                }
                            }
                        }
                        // No match leaves areaId empty, which shows the no-data layer without
                        // sending a request.
                        if (!areaId.equals("")) {
                            search(mSearchKey, areaId);
                        } else {
                            // 展示无数据页面
                            mNoneData.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A failed city request falls back to the cached list, as off WiFi.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    getCacheCityData();
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

            }, new OnCheckNetCallBack() {

                @Override
                public void checkNet(boolean isConnect) {
                }
            });
        } else {
            getCacheCityData();
        }
    }

    /**
     * 获取缓存的城市信息
     */
    private void getCacheCityData() {
        // Reads the list stored by a successful download; a null or empty cached list ends in the
        // no-data layer.
        List<LocateCity> LocateCityList = Utils.getCacheCityData(this);
        // 查询搜索数据
        if (!TextUtils.isEmpty(mSearchKey) && mSearchType != 0) {
            String citys = SharedPreferencesUtil.getInstance(ctx).getString("current_city", "北京");
            String district = SharedPreferencesUtil.getInstance(ctx).getString("current_district", "北京市");
            String areaId = "";
            if (LocateCityList != null && LocateCityList.size() > 0) {
                for (int i = 0; i < LocateCityList.size(); i++) {
                    String name = LocateCityList.get(i).name;
                    if (name.startsWith(citys) || name.equals(citys) || name.startsWith(district)
                            || name.equals(district)) {
                        areaId = "" + LocateCityList.get(i).id;
                        break;
                    }
                }
            }
            if (!areaId.equals("")) {
                search(mSearchKey, areaId);
            } else {
                // 展示无数据页面
                mNoneData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 搜索入口
     *
     * @param keyword
     *            搜索关键字
     * @param areaId
     *            区域ID
     */
    public void search(String keyword, String areaId) {

        // The URL depends on the search type; keyword and area id go into the request parameters.
        String search = ProtocolService.getSearchURL(mSearchType);
        RequestParams params = ProtocolService.getInstance(this).getSearchParams(keyword, areaId);
        FlowerHttpClient.post(this, search, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                Log.d("dennis", "开始搜索============================onStart() ");
            }

            @Override
            public void onFinish() {
                Log.d("dennis", "搜索结束============================onFinish()");
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LOG.d("dennis", "搜索结果json = " + response);
                if (response != null) {
                    // restype 0, also when the field is missing, parses "list" by type; any other
                    // value shows the server's message as a toast and leaves the current grid.
                    int restype = response.optInt("restype");
                    switch (restype) {
                        case 0:
                            JSONArray arr = response.optJSONArray("list");
                            // Types other than 1 and 2 parse nothing and leave the screen
                            // unchanged.
                            switch (mSearchType) {
                                case 1:
                                    mKnowledgeList = JSON.parseArray(arr.toString(), KnowledgeBean.class);
                                    setKnowledgeAdapter();
                                    break;
                                case 2:
                                    mProductList = JSON.parseArray(arr.toString(), FlowerBean.class);
                                    setProductAdapter();
                                    break;
                            }

                            break;

                        default:
                            String message = response.optString("message");
                            FlowerUtils.showLongToast(SearchResultActivity.this, message);
                            break;
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed request only logs, so the grid and no-data layer stay as they were.
                Log.d("dennis", "搜索失败 ============================");
            }
        }, new OnCheckNetCallBack() {

            @Override
            public void checkNet(boolean isConnect) {
            }
        });
    }

    /**
     * 设置绿植商品适配器
     */
    private void setProductAdapter() {
        // Acts only for product searches; knowledge results go through setKnowledgeAdapter.
        if (2 == mSearchType) {
            // A non-empty list is shown only through a newly created adapter; an empty or null
            // list swaps the grid for the no-data layer even when an adapter already exists.
            if (mProductList != null && !mProductList.isEmpty()) {
                if (mAdapter == null) {
                    // The product list goes in the third argument with null in the knowledge slot.
                    mAdapter = new SearchResultAdapter(this, mListView, mProductList, null);
                    mListView.setAdapter(mAdapter);
                    mNoneData.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
            } else {
                // 展示无数据页面
                mNoneData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置养花知识适配器
     */
    private void setKnowledgeAdapter() {
        // Acts only for knowledge searches and mirrors setProductAdapter, with the knowledge list
        // in the fourth adapter argument and null for products.
        if (1 == mSearchType) {
            if (mKnowledgeList != null && !mKnowledgeList.isEmpty()) {
                // Only the first non-empty knowledge result creates the adapter; later results
                // keep the existing grid.
                if (mAdapter == null) {
                    LOG.d("dennis", "养花知识搜索结果： " + (mKnowledgeList != null ? false : true));
                    mAdapter = new SearchResultAdapter(this, mListView, null, mKnowledgeList);
                    mListView.setAdapter(mAdapter);
                    mNoneData.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
            } else {
                // 展示无数据页面
                mNoneData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }
}
