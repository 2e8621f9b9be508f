/*
 * Shows a paged grid of products from the server, narrowed by area, sort order and one of three
 * category dimensions. Each load first resolves an area id: on Wi-Fi it downloads and caches the
 * city list, otherwise it reads the cached list, and it matches the stored city or district name
 * against it before getData posts the page request. The sort buttons, the drawer's option boxes
 * and the all button change orderid, spaceid, sizeid or featureid, reset pageindex and reload
 * through initData, which swaps in an empty adapter. Pulling up adds one to pageindex, and each
 * returned page is appended to the grid. Tapping an item opens the product detail screen.
 */
package com.miviren.flower.activity.product;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.activity.search.SearchActivity;
import com.miviren.flower.adapter.PopUpAdapter;
import com.miviren.flower.adapter.RecommedAdapter;
import com.miviren.flower.bean.FlowerBean;
import com.miviren.flower.bean.LocateCity;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.NetworkStatus;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.SharedPreferencesUtil;
import com.miviren.flower.utils.ToastUtils;
import com.miviren.flower.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView>,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Owns the list the grid shows. Pages are appended to its list, and a sort or filter change
	 * replaces it with a new adapter over an empty list (see initData).
	 */
	private RecommedAdapter mAdapter;

	private PullToRefreshGridView mGridViewRefresh;

	private DrawerLayout mDrawerLayout;

	private PopUpAdapter mPopAdapter;

	private ImageView mBackBtn;
	private ImageView priceOrderState;	//排序状态
	private Button mSearchBtn;
	private Button mAllBtn;
	private Button mScrollTopBtn;

	private GridView mGridView;

	/**
	 * Holds only the most recently parsed page, not the whole grid; setAdapter appends it to the
	 * adapter's list, except the first time, when the adapter is built over this same list.
	 */
	private ArrayList<FlowerBean> mDataList;

	private Button mSellOrder;
	private Button mPriceOrder;
	
	private RadioButton mSpaceFilter;
	private RadioButton mSizeFilter;
	private RadioButton mFeatureFilter;

	private CheckBox mCategory1;
	private CheckBox mCategory2;
	private CheckBox mCategory3;
	private CheckBox mCategory4;
	private CheckBox mCategory5;

	private ToastUtils progress;

	/**
	 * Set from the server's total on each successful page and shown in flower_number.
	 */
	private int total = 0;// 数据总条数

	private View popUpView;
	/**
	 * Shown in place of the grid when no area matches online or page 1 comes back empty;
	 * setAdapter hides it again.
	 */
	private View no_data;
	
	private PopupWindow mPopWindow;
	
	private PopItemListener mPopItemListener;
	
	private ListView mPopList;
	
	private List<String> mPopDatas;

	/**
	 * Screen position of mFilterGroup, filled when a popup window is created.
	 */
	private int[] mPopLocations; 
	
	/**
	 * Which dimension a popup row click edits: SPACE, SIZE or FEATURE. At -1 a row click changes
	 * no id.
	 */
	private int FILTER_TYPE = -1;
	private final int SALE = 1;	//根据销量排序 1-按照销量降序
    private final int PRICE_ASC = 2; //根据价格排序 2-按照价格升序
    private final int PRICE_DESC = 3; //根据价格排序 3-按照价格降序
    private LinearLayout mOrderByGroup; //排序按钮组
    
    private LinearLayout mFilterGroup;	//控制弹窗的基准布局
    /**
     * Popup types: they pick the string array in initPopUpWindow and the id written by
     * PopItemListener.
     */
    private final int SPACE = 3;
    private final int SIZE = 4;
    private final int FEATURE = 5;
    
    private TextView flower_number;		//售卖的鲜花数量
    
    private boolean priceOrder;			//价格排序

	private int orderid = SALE; // 1-按销量排序(降序); 2 -按价格排序升序;3 -按价格排序降序
	/**
	 * All three start at 0, meaning no filter; the option-box handlers set one of them and zero
	 * the other two.
	 */
	private int spaceid = 0; // 10地面摆放 11桌面摆放 12吊挂 13贴墙挂立 0-所有
	private int sizeid = 0;// 14中型花木 15小型 16迷你型 17大型 0-所有
	private int featureid = 0;// 18除味甲醛 19开花 20易养 21多肉 22观叶 0-所有
	/**
	 * Page numbers are 1-based. Any sort or filter change resets to 1, and pull-up adds 1 before
	 * loading. A page that fails or comes back empty takes that 1 back.
	 */
	private int pageindex = 1;// 页数
	/**
	 * Read from the launching Intent; when true getData posts to the recommend URL instead of the
	 * sell list URL, with the same parameters.
	 */
	private boolean recommend = false;// 是否推荐列表

	/**
	 * True only while a page request from getData runs, between its onStart and onFinish, not
	 * during the city lookup; onPullUpToRefresh drops pulls while it is set.
	 */
	private boolean isLoading = false;

	/**
	 * Counts the loads started. Only the latest load's answers are shown, so a late page of an
	 * earlier sort or filter never lands in the new list.
	 */
	private int requests = 0;


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_product_list);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mGridViewRefresh = (PullToRefreshGridView) findViewById(R.id.buy_gridview);

		// Only pulling from the end is enabled, so paging is done by pull-up.
		mGridViewRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		// The inner GridView gets the adapter; the wrapper handles the pull gestures.
		mGridView = mGridViewRefresh.getRefreshableView();

		mSearchBtn = (Button) findViewById(R.id.title_right_btn);
		mBackBtn = (ImageView) findViewById(R.id.title_left_btn);
		
		no_data = findViewById(R.id.no_data);
		
		mOrderByGroup = (LinearLayout) findViewById(R.id.order_by_group);

		mSellOrder = (Button) findViewById(R.id.sale_order_by);

		mPriceOrder = (Button) findViewById(R.id.price_order_by);

		mSpaceFilter = (RadioButton) findViewById(R.id.category_space);

		mSizeFilter = (RadioButton) findViewById(R.id.category_size);

		mFeatureFilter = (RadioButton) findViewById(R.id.category_features);

		mCategory1 = (CheckBox) findViewById(R.id.category_1);

		mCategory2 = (CheckBox) findViewById(R.id.category_2);

		mCategory3 = (CheckBox) findViewById(R.id.category_3);

		mCategory4 = (CheckBox) findViewById(R.id.category_4);

		mCategory5 = (CheckBox) findViewById(R.id.category_5);
		
		flower_number = (TextView) findViewById(R.id.flower_number);
		
		mAllBtn = (Button) findViewById(R.id.all_btn);
		priceOrderState = (ImageView) findViewById(R.id.price_order_arraw);
		
		// A caller can open the list already filtered by feature through the featureid extra;
		// without it featureid keeps 0. initData reads these fields for the load.
		Intent intent = getIntent();
		featureid = intent.getIntExtra("featureid", featureid);
		recommend = intent.getBooleanExtra("recommend", false);

	}

	@Override
	public void initData() {
		// When an adapter already exists it is replaced by one over an empty list, so the grid is
		// cleared before the reload and the first page returned is appended to that empty list in
		// setAdapter. On the first call mAdapter is null and setAdapter creates it.
		if(mAdapter != null){
			List<FlowerBean> list = mAdapter.getList();
			if(list != null){
				mDataList = new ArrayList<FlowerBean>();
				mAdapter = new RecommedAdapter(ProductListActivity.this, mGridView, mDataList);
				mGridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		}

		loadData(orderid, spaceid, sizeid, featureid);
	}

	/**
	 * Each call starts a new load: it bumps requests and keeps its number. The area id is resolved
	 * first, from the server on Wi-Fi or from the cache otherwise, and only a found area id leads
	 * to getData with these parameters.
	 */
	private void loadData(final int orderid, final int spaceid, final int sizeid, final int featureid) {
		final int request = ++requests;
		if(NetworkStatus.getInstance().isWiFiConnected()){
			ProtocolService.getInstance(this).getCityList(this, 
					new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode,
						org.apache.http.Header[] headers,
						org.json.JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// A city answer arriving after a newer load started is ignored, touching
					// neither pageindex nor the refresh indicator.
					if(request != requests) return;

					List<LocateCity> LocateCityList = new ArrayList<LocateCity>();

					// restype 0 marks a usable answer; any other value leaves the city list empty,
					// which the check below turns into pageNotLoaded.
					int restype = response.optInt("restype");
					if(restype == 0){
						// Cities are nested: each citylist entry has a children array, and each
						// child's id and text become one LocateCity, so the flat list holds only
						// child entries. A malformed entry stops parsing there, the children read
						// before it are still used, and the raw response is cached only when all
						// of it parses.
						try {
							JSONArray listJSONArray = response.getJSONArray("citylist");

							for (int i = 0; i < listJSONArray.length(); i++) {
								JSONObject listJSONObject = listJSONArray.getJSONObject(i);
								JSONArray childrenJSONArray = listJSONObject.getJSONArray("children");

								for (int c = 0; c < childrenJSONArray.length(); c++) {
									LocateCity locateCity = new LocateCity();
									JSONObject childrenJSONObject = childrenJSONArray.getJSONObject(c);
									locateCity.id = childrenJSONObject.getInt("id");
									locateCity.name = childrenJSONObject.getString("text");
									LocateCityList.add(locateCity);
								}
							}
							Utils.saveCityListData(response.toString());
						} catch (Exception e) {
							e.printStackTrace();
						} 

						if(LocateCityList != null && LocateCityList.size() > 0){
							// The stored current city and district, with fixed defaults when none
							// is stored, are matched against the city names.
							String citys = SharedPreferencesUtil.getInstance(ctx).getString(
									"current_city", "北京");
							String district = SharedPreferencesUtil.getInstance(ctx).getString(
									"current_district", "北京市");

							String areaId = "";
							if(LocateCityList != null && LocateCityList.size() > 0){
								// The first name that starts with the city or the district wins.
								// With a stored city Abc and names Abcd, Abc in that order, Abcd
								// is chosen because the loop stops at the first match.
								for(int i = 0; i < LocateCityList.size(); i++){
									String name = LocateCityList.get(i).name;
									if(name.startsWith(citys) || name.equals(citys) || 
											name.startsWith(district) || name.equals(district) ){
										areaId = LocateCityList.get(i).id + "";
										break;
									}
								}
							}

							// Without a matching area no page is requested: the grid is emptied
							// and hidden and no_data shown. The list is not empty here, so
							// pageNotLoaded below is not reached.
							if(!areaId.equals("")){
								getData(orderid, spaceid, sizeid, featureid, areaId);
							}else{
								mGridViewRefresh.onRefreshComplete();
								mDataList = new ArrayList<FlowerBean>();
								mAdapter = new RecommedAdapter(ProductListActivity.this, mGridView, mDataList);
								mGridView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
								mGridView.setVisibility(View.GONE);
								no_data.setVisibility(View.VISIBLE);
							}
						}
					}
					// A failed answer or one without cities requests no page.
					if(LocateCityList.isEmpty()){
						pageNotLoaded();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// A failed city request loads no page: the pull-up indicator stops and a
					// pulled-up page number is taken back.
					pageNotLoaded();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Failures that carry a plain string body take the same path as JSON failures.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
			}, 
			new OnCheckNetCallBack(){
				@Override
				public void checkNet(boolean isConnect) {
				}
			});
		}else{//从缓存中读取
			// Without Wi-Fi the city list comes from the cache saved by an earlier online load.
			getCacheCityData();
		}
	}

	/**
	 * Offline counterpart of the city step in loadData: same name match on the cached list, then
	 * getData with the current field values. It makes no network call. If the cache is null or
	 * empty, or no name matches, the grid gets an empty adapter and no page is requested.
	 */
	private void getCacheCityData(){
		List<LocateCity> LocateCityList = Utils.getCacheCityData(ProductListActivity.this);
		String citys = SharedPreferencesUtil.getInstance(ctx).getString(
				"current_city", "北京");
		String district = SharedPreferencesUtil.getInstance(ctx).getString(
				"current_district", "北京市");

		String areaId = "";
		if(LocateCityList != null && LocateCityList.size() > 0){
			for(int i = 0; i < LocateCityList.size(); i++){
				String name = LocateCityList.get(i).name;
				if(name.startsWith(citys) || name.equals(citys) || 
						name.startsWith(district) || name.equals(district) ){
					areaId = LocateCityList.get(i).id + "";
					break;
				}
			}
		}

		if(!areaId.equals("")){
			getData(orderid, spaceid, sizeid, featureid, areaId);
		}else{
			mGridViewRefresh.onRefreshComplete();
			mDataList = new ArrayList<FlowerBean>();
			mAdapter = new RecommedAdapter(ProductListActivity.this, mGridView, mDataList);
			mGridView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Posts one page request for pageindex as it is at call time, tagged with the current requests
	 * value rather than a new one, so it belongs to the load that called it. If a newer load
	 * starts before the answer arrives, the success handler returns early.
	 */
	private void getData(final int orderid, final int spaceid, final int sizeid, final int featureid, final String areaid) {
		final int request = requests;
		String sellListUrl = "";
		if(recommend){
			sellListUrl = ProtocolService.getRecommendURL();
		}else{
			sellListUrl = ProtocolService.getSellListUrl();
		}
		RequestParams params = ProtocolService.getInstance(this).getSellList(orderid, spaceid, sizeid, featureid, pageindex, areaid);

		FlowerHttpClient.post(this, sellListUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if(request != requests) return;
				LOG.d("dennis", "购买绿植商品列表： " + response.toString());
				mGridViewRefresh.onRefreshComplete();

				if (response != null) {
					int restype = response.optInt("restype");
					switch (restype) {
					case 0:
						LOG.d("dennis", "请求第 " + pageindex + " 页数据， " + response.optJSONArray("list"));
						// total counts matching products on the server, not the rows on this page.
						total = response.optInt("total");
						flower_number.setText(total+"");

						JSONArray array = response.optJSONArray("list");
						// A missing list is parsed as an empty JSON array, so mDataList is an
						// empty list rather than null.
						mDataList = (ArrayList<FlowerBean>) JSON.parseArray(array == null ? "[]" : array.toString(), FlowerBean.class);

						// 最后一项数据
						if (pageindex > 1 && (mDataList != null && mDataList.size() == 0)) {
							// An empty page past the first means the end was reached and the
							// pull-up's increment is undone: with 2 pages shown, a pull asks for
							// page 3, gets nothing, and pageindex returns to 2 while the grid
							// keeps what it had.
							Toast.makeText(getApplicationContext(), "已是最后一页", Toast.LENGTH_SHORT).show();
							pageindex--;
						}else if(mDataList != null && mDataList.size() > 0){
							setAdapter();
						}else{
							// An empty first page clears the grid and shows no_data.
							mGridViewRefresh.onRefreshComplete();
							mDataList = new ArrayList<FlowerBean>();
							mAdapter = new RecommedAdapter(ProductListActivity.this, mGridView, mDataList);
							mGridView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
							mGridView.setVisibility(View.GONE);
							no_data.setVisibility(View.VISIBLE);
						}
						break;
					// restype 1 and 2 are error answers and give the page number back; other
					// values are not handled here beyond the finished refresh.
					case 1:
					case 2:
						Log.d("dennis", "请求商品列表数据，返回结果异常: " + restype + " , "
								+ response.toString());
						pageNotLoaded();
						break;
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (errorResponse != null) {
					Log.d("dennis", "请求商品列表数据失败 ：" + errorResponse.toString());
				}
				// A failed page gives its page number back through pageNotLoaded.
				mGridViewRefresh.onRefreshComplete();
				pageNotLoaded();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onStart() {
				// Marks loading and shows the indicator and a progress toast; the ToastUtils
				// instance is kept in progress so onFinish can cancel it.
				isLoading = true;
				mGridViewRefresh.setRefreshing();
				progress = new ToastUtils(ProductListActivity.this, "加载中...");
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, clearing isLoading so the next pull-up can load;
				// it cancels the progress created by this handler's onStart.
				progress.cancel();
				isLoading = false;
				mGridViewRefresh.onRefreshComplete();
			}
			
			@Override
			public void onCancel() {
				super.onCancel();
			}
		}, new OnCheckNetCallBack(){
			@Override
			public void checkNet(boolean isConnect) {
			}
		});
	}

	/**
	 * A page that did not come: the pull-up's indicator stops and the next pull-up asks for the
	 * same page again.
	 */
	private void pageNotLoaded() {
		mGridViewRefresh.onRefreshComplete();
		// Page 1 is never decremented, so pageindex stays at least 1.
		if(pageindex > 1){
			pageindex--;
		}
	}

	/**
	 * Appends the page in mDataList to the grid and shows it. The first time, the adapter is
	 * created over mDataList itself; later pages are copied onto the adapter's list with addAll.
	 * After page 1 with 10 items and page 2 with 10, the adapter's list holds 20 while mDataList
	 * holds page 2's 10.
	 */
	private void setAdapter() {
		if (mDataList != null) {
			if (mAdapter == null) {
				mAdapter = new RecommedAdapter(ProductListActivity.this, mGridView, mDataList);
				mGridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				mGridViewRefresh.onRefreshComplete();
				mAdapter.getList().addAll(mDataList);
				mAdapter.notifyDataSetChanged();
			}
			mGridView.setVisibility(View.VISIBLE);
			no_data.setVisibility(View.GONE);
		}
	}

	@Override
	public void setListener() {
		mBackBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		titleLeftBtn.setOnClickListener(this);
		titleSearch.setOnClickListener(this);

		mGridViewRefresh.setOnRefreshListener(this);
		mGridViewRefresh.setOnItemClickListener(this);

		mSellOrder.setOnClickListener(this);
		mPriceOrder.setOnClickListener(this);

		// The scroll-to-top button is looked up here rather than in initView.
		mScrollTopBtn = (Button) findViewById(R.id.scroll_top_btn);
		mScrollTopBtn.setOnClickListener(this);

		mSpaceFilter.setOnClickListener(this);
		mSizeFilter.setOnClickListener(this);
		mFeatureFilter.setOnClickListener(this);

		mCategory1.setOnClickListener(this);
		mCategory2.setOnClickListener(this);
		mCategory3.setOnClickListener(this);
		mCategory4.setOnClickListener(this);
		mCategory5.setOnClickListener(this);

		mAllBtn.setOnClickListener(this);
		
	}

	@Override
	public void click(View v) {
		switch (v.getId()) {

		case R.id.scroll_top_btn:
			mGridView.scrollTo(0, 0);
			mGridViewRefresh.scrollTo(0, 0);
			//默认选中第一项
			mGridView.post(new Runnable() {
				@Override
				public void run() {
					mGridView.setSelection(0);
				}
			});
			break;
		case R.id.sale_order_by:
			//销量排序
			pageindex = 1;
			mSellOrder.setTextColor(Color.parseColor("#33a669"));
			mPriceOrder.setTextColor(Color.parseColor("#7e7e7e"));
			// Sales order is descending only, so the price arrow goes back to the same icon used
			// for ascending price.
			priceOrderState.setBackgroundResource(R.drawable.icon_arrows_xia27);

			mSellOrder.setSelected(true);
			mPriceOrder.setSelected(false);
			orderid = SALE;

			if(mAdapter != null){
				List<FlowerBean> list = mAdapter.getList();
				if(list != null){
					list.clear();
				}
			}
			initData();
			break;
		case R.id.price_order_by:
			pageindex = 1;
			//价格排序
			mPriceOrder.setTextColor(Color.parseColor("#33a669"));
			mSellOrder.setTextColor(Color.parseColor("#7e7e7e"));
			mSellOrder.setSelected(false);
			mPriceOrder.setSelected(true);

			// The price button toggles: from ascending it goes to descending, and from sales or
			// descending it goes to ascending. Three taps starting from sales give ascending,
			// descending, ascending.
			if (orderid == PRICE_ASC) {
				orderid = PRICE_DESC;
				priceOrderState.setBackgroundResource(R.drawable.icon_arrows_up27);
			} else {
				orderid = PRICE_ASC;
				priceOrderState.setBackgroundResource(R.drawable.icon_arrows_xia27);
			}

			if(mAdapter != null){
				List<FlowerBean> list = mAdapter.getList();
				if(list != null){
					list.clear();
				}
			}
			initData();
			break;
			
		case R.id.all_btn:
			//点击后刷新显示全部数据，参数全部回归初始状态
			mDrawerLayout.closeDrawers();
			// Clears all three filters but keeps the sort order; the option boxes keep their
			// checked state.
			if(mAdapter != null){
				List<FlowerBean> list = mAdapter.getList();
				if(list != null){
					list.clear();
				}
			}
			pageindex = 1;
			spaceid = 0;
			sizeid = 0;
			featureid = 0;
			initData();
			break;
			
		case R.id.category_space:
			// Tab switches relabel the option boxes and uncheck them but keep spaceid, sizeid and
			// featureid, so the list stays filtered until an option is picked.
			mSpaceFilter.setChecked(true);
			mSizeFilter.setChecked(false);
			mFeatureFilter.setChecked(false);
			
			//切换摆放空间，清除之前的选择
			mCategory1.setChecked(false);
			mCategory2.setChecked(false);
			mCategory3.setChecked(false);
			mCategory4.setChecked(false);
			mCategory5.setChecked(false);
			
			//替换掉选项的文字信息
			mCategory1.setText("地面摆放");
			mCategory2.setText("桌面摆放");
			mCategory3.setText("吊挂");
			mCategory4.setText("贴墙挂立");
			mCategory5.setVisibility(View.INVISIBLE);//隐藏，没有第五栏
			break;
			
		case R.id.category_size:
			mSpaceFilter.setChecked(false);
			mSizeFilter.setChecked(true);
			mFeatureFilter.setChecked(false);
			
			//切换花卉体积，清除之前的选择
			mCategory1.setChecked(false);
			mCategory2.setChecked(false);
			mCategory3.setChecked(false);
			mCategory4.setChecked(false);
			mCategory5.setChecked(false);
			

			//替换花卉体积的选项文字信息
			mCategory1.setText("中型花木");
			mCategory2.setText("小型");
			mCategory3.setText("迷你型");
			mCategory4.setText("大型");
			mCategory5.setVisibility(View.INVISIBLE);//隐藏，没有第五栏
			break;
			
		case R.id.category_features:
			mSpaceFilter.setChecked(false);
			mSizeFilter.setChecked(false);
			mFeatureFilter.setChecked(true);
			
			//切换花卉功能，清除之前的选择
			mCategory1.setChecked(false);
			mCategory2.setChecked(false);
			mCategory3.setChecked(false);
			mCategory4.setChecked(false);
			mCategory5.setChecked(false);
			

			//替换花卉功能的选项文字信息
			mCategory1.setText("除味甲醛");
			mCategory2.setText("开花");
			mCategory3.setText("易养");
			mCategory4.setText("多肉");
			mCategory5.setText("观叶");
			mCategory5.setVisibility(View.VISIBLE);//显示,有第五栏
			break;
			
		case R.id.category_1:
			// Each option box is exclusive: it checks itself and unchecks the rest, then sets the
			// id for the checked tab and zeroes the other two. Ids by tab for boxes 1 to 4: space
			// 10 to 13, size 14 to 17, features 18 to 21, and box 5 on features 22. The size tab
			// with box 3 gives sizeid 16, spaceid 0, featureid 0. With no tab checked the ids stay
			// as they were, yet the list still reloads from page 1.
			mCategory1.setChecked(true);
			mCategory2.setChecked(false);
			mCategory3.setChecked(false);
			mCategory4.setChecked(false);
			mCategory5.setChecked(false);
			
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
			pageindex = 1;
			if(mSpaceFilter.isChecked()){
				spaceid = 10;
				sizeid = 0;
				featureid = 0;
			}else if(mSizeFilter.isChecked()){
				sizeid = 14;
				spaceid = 0;
				featureid = 0;
			}else if(mFeatureFilter.isChecked()){
				featureid = 18;
				spaceid = 0;
				sizeid = 0;
			}
			initData();
			break;
		case R.id.category_2:
			mCategory2.setChecked(true);
			mCategory1.setChecked(false);
			mCategory3.setChecked(false);
			mCategory4.setChecked(false);
			mCategory5.setChecked(false);
			
			mDrawerLayout.closeDrawers();
			pageindex = 1;
			if(mSpaceFilter.isChecked()){
				spaceid = 11;
				sizeid = 0;
				featureid = 0;
			}else if(mSizeFilter.isChecked()){
				sizeid = 15;
				spaceid = 0;
				featureid = 0;
			}else if(mFeatureFilter.isChecked()){
				featureid = 19;
				spaceid = 0;
				sizeid = 0;
			}
			initData();
			break;
		case R.id.category_3:
			pageindex = 1;
			mCategory3.setChecked(true);
			mCategory2.setChecked(false);
			mCategory1.setChecked(false);
			mCategory4.setChecked(false);
			mCategory5.setChecked(false);

			mDrawerLayout.closeDrawers();
			if(mSpaceFilter.isChecked()){
				spaceid = 12;
				sizeid = 0;
				featureid = 0;
			}else if(mSizeFilter.isChecked()){
				sizeid = 16;
				spaceid = 0;
				featureid = 0;
			}else if(mFeatureFilter.isChecked()){
				featureid = 20;
				spaceid = 0;
				sizeid = 0;
			}
			initData();
			break;
		case R.id.category_4:
			pageindex = 1;
			mCategory4.setChecked(true);
			mCategory3.setChecked(false);
			mCategory2.setChecked(false);
			mCategory1.setChecked(false);
			mCategory5.setChecked(false);

			mDrawerLayout.closeDrawers();
			if(mSpaceFilter.isChecked()){
				spaceid = 13;
				sizeid = 0;
				featureid = 0;
			}else if(mSizeFilter.isChecked()){
				sizeid = 17;
				spaceid = 0;
				featureid = 0;
			}else if(mFeatureFilter.isChecked()){
				featureid = 21;
				spaceid = 0;
				sizeid = 0;
			}
			initData();
			break;
		case R.id.category_5:
			pageindex = 1;
			mCategory5.setChecked(true);
			mCategory4.setChecked(false);
			mCategory3.setChecked(false);
			mCategory2.setChecked(false);
			mCategory1.setChecked(false);

			mDrawerLayout.closeDrawers();
			// The fifth box maps to an id only on the features tab, the one tab where it is made
			// visible.
			if(!mSpaceFilter.isChecked() && !mSizeFilter.isChecked() && mFeatureFilter.isChecked()){
				featureid = 22;
				spaceid = 0;
				sizeid = 0;
			}
			
			initData();
			break;
			
		case R.id.title_left_btn:
			finish();
			break;

		case R.id.title_right_btn:
			// Opens the right-hand drawer; choosing an option or the all button closes it again.
			mDrawerLayout.openDrawer(Gravity.RIGHT);
			break;

		case R.id.title_search_edit:
			searchProduct();
			break;
		default:
			break;
		}
	}

	private void searchProduct(){
		// Search runs in its own screen opened for commodity search; no result comes back to this
		// list.
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("type", ProtocolService.SEARCH_TYPE_COMMODITY);
		startActivity(intent);
	}

	@Override
	public void initTitle() {
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
		
		titleSearch.setVisibility(View.VISIBLE);
		// The search field takes no focus, so tapping it does not start typing here; searching
		// happens in SearchActivity.
		titleSearch.setFocusable(false);
		titleSearch.setFocusableInTouchMode(false);
		titleSearch.requestFocus();
		
		titleRightBtn.setText(R.string.search_flower);
		titleRightBtn.setBackgroundResource(R.color.transparent);
		titleRightBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle() {
		titleLayer = (RelativeLayout) findViewById(R.id.product_list_title);
		super.setTitle();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		LOG.d("dennis", "刷新数据……");
		refresh();
	}

	private void refresh() {
		// Reloads from page 1 with the current sort and filters, keeping the adapter and clearing
		// its list, so the new pages append to the emptied list. Nothing happens while no adapter
		// exists yet.
		if(mAdapter != null){
			mAdapter.getList().clear();
			pageindex = 1;
			loadData(orderid, spaceid, sizeid, featureid);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// While a page request runs the pull is dropped and only the indicator stops. Otherwise
		// one pull adds one page: at page 2 it sets 3 and loads, and a failure or empty answer
		// sets it back to 2.
		if(!isLoading){
			LOG.d("dennis", "加载下一页数据：" + pageindex + 1);
			pageindex = pageindex + 1;
			loadData(orderid, spaceid, sizeid, featureid);
		}else{
			mGridViewRefresh.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FlowerBean product = (FlowerBean) mAdapter.getItem(position);
		// Items the adapter returns as null are ignored.
		if (product != null) {
			translate(product);
		}
	}

	private void translate(FlowerBean product) {
		LOG.d("dennis", "跳转商品详情页面：" + product.toString());
		// The product id and its price type are passed on. The detail screen loads the rest itself.
		Intent intent = new Intent(ProductListActivity.this, ProductDetailActivity.class);
		intent.putExtra("pid", product.getId());
		intent.putExtra("pricetype", product.getPricetype());
		startActivity(intent);
	}

	
	/**
	 * Shows the filter popup for one dimension. A showing popup is dismissed and rebuilt, while
	 * one that exists but is hidden is reused. On creation it is full width, takes focus, uses
	 * popUpView as content and records mFilterGroup's screen position in mPopLocations.
	 */
	private void showPop(int type){
		if(mPopWindow != null && mPopWindow.isShowing()){
			mPopWindow.dismiss();
			mPopWindow = null;
		}
		if(mPopWindow == null){
			mPopWindow = new PopupWindow(this);
			mPopWindow.setWidth(LayoutParams.MATCH_PARENT);
			mPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setFocusable(true);
			mPopWindow.setOutsideTouchable(false);
			mPopWindow.setContentView(popUpView);
			mPopLocations = new int[2];
			mFilterGroup.getLocationOnScreen(mPopLocations);
		}
		initPopUpWindow(mPopList,type);
	}
		
	private void initPopUpWindow(ListView popListView, int type) {
		Resources res = getResources();

		// SPACE, SIZE and FEATURE each load their string array; any other type keeps the previous
		// mPopDatas.
		switch (type) {
		case SPACE:			
			mPopDatas = Arrays.asList(res.getStringArray(R.array.product_list_space));
			break;
		case SIZE:
			mPopDatas = Arrays.asList(res.getStringArray(R.array.product_list_size));
			break;
		case FEATURE:
			mPopDatas = Arrays.asList(res.getStringArray(R.array.product_list_feature));
			break;
		}

		mPopAdapter = new PopUpAdapter(this, mPopDatas);
		
		mPopList.setAdapter(mPopAdapter);
		//计算高度
		FlowerUtils.setListViewHeightBasedOnChildren(mPopList);
		int resetPop = FlowerUtils.resetPop(mPopList);
		LOG.d("popupWindow的高度是："+resetPop);
		mPopWindow.setHeight(resetPop);
		mPopList.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		mPopWindow.showAsDropDown(mFilterGroup,0,1);
	}

	//选项点击事件监听
	class PopItemListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The tapped row position is stored directly as the id of the dimension in
			// FILTER_TYPE, and the other two ids are kept. The popup then closes and refresh
			// reloads from page 1, which happens only once an adapter exists.
			switch (FILTER_TYPE) {
			case SPACE:			
				spaceid = position;	//摆放空间
				break;
			case SIZE:
				sizeid = position;	//花卉体积
				break;
			case FEATURE:
				featureid = position;//花卉功能
				break;
			}
			dismissPop();//及时关闭弹窗
			LOG.d("spaceid:"+spaceid+"sizeid"+sizeid+"featureid"+featureid+"sizeid"+sizeid);
			refresh();
		}
	}
	
	
	public void dismissPop(){
		// Only a showing popup is dismissed and dropped, so the next showPop builds a new one; a
		// hidden one stays for reuse.
		if(mPopWindow != null && mPopWindow.isShowing()){
			mPopWindow.dismiss();
			mPopWindow = null;
		}
	}
	
	
	
	
	//	滚动时暂停与恢复图片加载
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scrolling and flings both pause the loader, and only SCROLL_STATE_IDLE resumes it,
		// so it stays paused until scrolling stops.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 恢复下载
			ImageLoader.getInstance().resume();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// 停止加载
			ImageLoader.getInstance().pause();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// 停止加载
			ImageLoader.getInstance().pause();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Uses the same ids per tab as the option-box branch of click but runs on every state
		// change: only a box turning on unchecks the others, while a box turning off still sets
		// the ids for the checked tab and reloads.
		switch (buttonView.getId()) {
		case R.id.category_1:
			if(isChecked){
				mCategory2.setChecked(false);
				mCategory3.setChecked(false);
				mCategory4.setChecked(false);
				mCategory5.setChecked(false);
			}
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
			if(mSpaceFilter.isChecked()){
				spaceid = 10;
				sizeid = 0;
				featureid = 0;
			}else if(mSizeFilter.isChecked()){
				sizeid = 14;
				spaceid = 0;
				featureid = 0;
			}else if(mFeatureFilter.isChecked()){
				featureid = 18;
				spaceid = 0;
				sizeid = 0;
			}
			initData();
			break;
		case R.id.category_2:
			if(isChecked){
				mCategory1.setChecked(false);
				mCategory3.setChecked(false);
				mCategory4.setChecked(false);
				mCategory5.setChecked(false);
			}
			mDrawerLayout.closeDrawers();
			if(mSpaceFilter.isChecked()){
				spaceid = 11;
				sizeid = 0;
				featureid = 0;
			}else if(mSizeFilter.isChecked()){
				sizeid = 15;
				spaceid = 0;
				featureid = 0;
			}else if(mFeatureFilter.isChecked()){
				featureid = 19;
				spaceid = 0;
				sizeid = 0;
			}
			initData();
			break;
		case R.id.category_3:
			if(isChecked){
				
				mCategory2.setChecked(false);
				mCategory1.setChecked(false);
				mCategory4.setChecked(false);
				mCategory5.setChecked(false);
			}
			mDrawerLayout.closeDrawers();
			if(mSpaceFilter.isChecked()){
				spaceid = 12;
				sizeid = 0;
				featureid = 0;
			}else if(mSizeFilter.isChecked()){
				sizeid = 16;
				spaceid = 0;
				featureid = 0;
			}else if(mFeatureFilter.isChecked()){
				featureid = 20;
				spaceid = 0;
				sizeid = 0;
			}
			initData();
			break;
		case R.id.category_4:
			if(isChecked){
				
				mCategory2.setChecked(false);
				mCategory3.setChecked(false);
				mCategory1.setChecked(false);
				mCategory5.setChecked(false);
			}
			mDrawerLayout.closeDrawers();
			if(mSpaceFilter.isChecked()){
				spaceid = 13;
				sizeid = 0;
				featureid = 0;
			}else if(mSizeFilter.isChecked()){
				sizeid = 17;
				spaceid = 0;
				featureid = 0;
			}else if(mFeatureFilter.isChecked()){
				featureid = 21;
				spaceid = 0;
				sizeid = 0;
			}
			initData();
			break;
			
		case R.id.category_5:
			if(isChecked){
				
				mCategory2.setChecked(false);
				mCategory3.setChecked(false);
				mCategory4.setChecked(false);
				mCategory1.setChecked(false);
			}
			mDrawerLayout.closeDrawers();
			if(!mSpaceFilter.isChecked() && !mSizeFilter.isChecked() && mFeatureFilter.isChecked()){
				featureid = 22;
				spaceid = 0;
				sizeid = 0;
			}
			
			initData();
			break;
		
		}
	}

	

}
