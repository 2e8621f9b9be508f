/*
 * Runs the home screen: a banner pager that advances on its own, with one dot per banner, a grid
 * of recommended products loaded a page at a time on pull-up, four quick-entry links, and a title
 * showing the stored city. Banners are read from the local image cache first, then replaced by the
 * server list, whose images are saved back to that cache on a background thread. Recommendations
 * need an area id, found by matching the stored city or district against a city list taken from
 * the server or from cache. The shared page counter, isLoading and mRecommendAdapter decide
 * whether a result starts a fresh grid or is appended.
 */
package com.miviren.flower.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miviren.flower.R;
import com.miviren.flower.activity.bbs.TopicListActivity;
import com.miviren.flower.activity.knowledge.KnowLedgeListActivity;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.activity.mine.MineActivity;
import com.miviren.flower.activity.product.ProductDetailActivity;
import com.miviren.flower.activity.product.ProductListActivity;
import com.miviren.flower.activity.publish.PublishActivity;
import com.miviren.flower.activity.search.SearchActivity;
import com.miviren.flower.activity.settings.UpdateSelfDialog;
import com.miviren.flower.adapter.BannerAdapter;
import com.miviren.flower.adapter.RecommedAdapter;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.BannerBean;
import com.miviren.flower.bean.FlowerBean;
import com.miviren.flower.bean.LocateCity;
import com.miviren.flower.bean.UpdateData;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.protocol.NetworkStatus;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.BitmapUtil;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.SharedPreferencesUtil;
import com.miviren.flower.utils.Utils;
import com.miviren.flower.view.CustomAlertDialogBuilder;
import com.miviren.flower.view.InsideViewPager;
import com.miviren.flower.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This activity is the click listener for its views, the banner pager's page listener, the
 * no-network dialog's button listener and the scroll view's pull listener.
 */
public class HomeActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, DialogInterface.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView> {

	private InsideViewPager mBannerPager;
	private LinearLayout mPointLayer;
	private RelativeLayout mRecommendLayer;
	private MyGridView mRecommendGrid;
	private ArrayList<FlowerBean> mRecommendList = new ArrayList<FlowerBean>();
	private RecommedAdapter mRecommendAdapter;
	private PullToRefreshScrollView mScrollView;
	private BannerAdapter mBannerAdapter;
	private List<BannerBean> mBannerList;
	private LocationClient mLocationClient;
	private Button scrollTopBtn;
	private ImageLoader imageLoader;
	private float lvIndext;
	/**
	 * One-based page number sent with each recommend request. It is raised before a pull-up load
	 * and lowered again when the load fails or finds no area, so a failed first load leaves it at
	 * 0.
	 */
	private int page = 1;
	private boolean haveMore = true;
	private boolean load = false;
	/**
	 * myHandler is handed to the application in locationCity; its handleMessage turns MSG_CITY and
	 * MSG_ERROR into a title update.
	 */
	private Handler mHander 			= new Handler();
	private MyHandler myHandler 		= new MyHandler();
	private FlowerApplication app;
	private final static int OPEN_QRCODE	= 3;
	
	private TextView quick_entry_1;	//快速入口1
	private TextView quick_entry_2;	//快速入口2
	private TextView quick_entry_3;	//快速入口3
	private TextView quick_entry_4;	//快速入口4
	/**
	 * Built once in noNetDialog and shown by the quick entries when there is no network; its only
	 * button dismisses it through onClick(DialogInterface, int).
	 */
	private Dialog dialog;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_home);
		app 			= FlowerApplication.getInstance();
		imageLoader 	= ImageLoader.getInstance();
		mBannerPager 	= (InsideViewPager) findViewById(R.id.home_banner_pager);
		// The ViewPager keeps three pages on each side of the current one alive, so nearby banner
		// pages are not rebuilt on every tick.
		mBannerPager.setOffscreenPageLimit(3);
		mPointLayer 	= (LinearLayout) findViewById(R.id.point_group);
		mRecommendLayer = (RelativeLayout) findViewById(R.id.recommend_layer);
		mRecommendGrid 	= (MyGridView) findViewById(R.id.recommend_grid);
		quick_entry_1	= (TextView) findViewById(R.id.quick_entry_1);
		quick_entry_2	= (TextView) findViewById(R.id.quick_entry_2);
		quick_entry_3	= (TextView) findViewById(R.id.quick_entry_3);
		quick_entry_4	= (TextView) findViewById(R.id.quick_entry_4);
		// A grid tap opens the product detail for the tapped FlowerBean, passing its id as pid and
		// its pricetype.
		mRecommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MyGridView gridView = (MyGridView) arg0;
				FlowerBean flowerInfo = (FlowerBean) gridView.getItemAtPosition(arg2);
				Intent detailIntent = new Intent(HomeActivity.this, ProductDetailActivity.class);
				detailIntent.putExtra("pid", flowerInfo.getId());
				detailIntent.putExtra("pricetype", flowerInfo.getPricetype());
				startActivity(detailIntent);
			}
		});
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.mScrollView);
		// Only the pull-up gesture is enabled; it reaches onPullUpToRefresh to load the next page,
		// and onPullDownToRefresh has nothing to do in this mode.
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		scrollTopBtn = (Button) findViewById(R.id.scroll_top_btn);
		scrollTopBtn.setOnClickListener(this);
		// Location is started only when no district has been stored yet; once one is stored, it is
		// reused on later launches.
		String cityStr = SharedPreferencesUtil.getInstance(ctx).getString("current_district", "");
		if(cityStr.equals("")){
			locationCity();
		}
		
		// The scroll is posted through mHandler rather than run here, so it happens on a later
		// turn of the main looper.
		scrollToUp();
		noNetDialog();
	}
	/**
	 * 检测无网络的弹窗
	 */
	private void noNetDialog()
	{
		dialog = new CustomAlertDialogBuilder(this).setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.no_net_connet))
				.setPositiveButton(getString(R.string.btn_ok), this).create();
	}
	
	/**
	 * 开始定位城市
	 */
	private void locationCity() {
		// Uses the application's shared LocationClient and points its location handler at
		// myHandler before starting.
		mLocationClient = app.mLocationClient;
		app.mLocHandler = myHandler;
		LocationClientOption option = new LocationClientOption();
		/**
		 * 省电
		 */
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	/**
	 * Both message kinds do the same thing: read the stored district, defaulting to 北京, drop one
	 * trailing 市, and show it. For example, 南京市 becomes 南京. On a failure the title still shows
	 * whatever is stored, or the default.
	 */
	class MyHandler extends Handler {
		public static final int MSG_CITY		= 1;
		public static final int MSG_ERROR		= 2;
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_CITY:
				String city = SharedPreferencesUtil.getInstance(ctx).getString("current_district", "北京");
				if(city.endsWith("市")){
					city = city.substring(0, city.length() - 1);
				}
				titleCity.setText(city);
				break;
			case MSG_ERROR:
				Log.i("定位", "定位失败");
				String citys = SharedPreferencesUtil.getInstance(ctx).getString("current_district", "北京");
				if(citys.endsWith("市")){
					citys = citys.substring(0, citys.length() - 1);
				}
				titleCity.setText(citys);
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the stored district each time the activity comes back to the front, with the
		// same trailing-市 trimming as MyHandler.
		String citys = SharedPreferencesUtil.getInstance(ctx).getString("current_district", "北京");
		if(citys.endsWith("市")){
			citys = citys.substring(0, citys.length() - 1);
		}
		titleCity.setText(citys);
	}
	@Override
	public void initData() {
		// The recommend section stays hidden until bindRecommendData has a non-empty page to show.
		mRecommendLayer.setVisibility(View.INVISIBLE);
		mRecommendGrid.setVisibility(View.INVISIBLE);
		// Shows cached banners at once, then asks the server for fresh banners and starts the
		// recommend lookup.
		initCity();
		getLocalBanner();
		initBannner();
		initRecommend();
	}

	/**
	 * The default here is 北京市. Only names ending in 市 are written, trimmed; any other non-empty
	 * name leaves the title as it is.
	 */
	private void initCity() {
		String city = SharedPreferencesUtil.getInstance(ctx).getString("current_district", "北京市");
		if(city != null && !city.equals("")){
			if(city.endsWith("市")){
				city = city.substring(0, city.length() - 1);
				titleCity.setText(city);
			}
		} else {
			titleCity.setText("北京");
		}
	}

	/**
	 * Fetches the city list only on WiFi. Otherwise, or when that request fails, it falls back to
	 * the cached list. The list is used to turn the stored city or district name into an area id
	 * for the recommend request.
	 */
	private void initRecommend() {
		if (NetworkStatus.getInstance().isWiFiConnected())// 网络处于连接状态才进行网络连接
		{
			ProtocolService.getInstance(this).getCityList(this,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
		
							List<LocateCity> LocateCityList 	= new ArrayList<LocateCity>();
							// Only restype 0 is parsed; any other value leaves the list empty and
							// takes the release path below.
							int restype = response.optInt("restype");
							if (restype == 0) {
								try {
									// citylist holds groups, and only each group's children become
									// LocateCity entries (id from id, name from text), so the flat
									// list has no group entries.
									JSONArray listJSONArray 		= response.getJSONArray("citylist");
									for (int i = 0; i < listJSONArray.length(); i++) {
										JSONArray childrenJSONArray 	= listJSONArray.getJSONObject(i).getJSONArray("children");
										for (int c = 0; c < childrenJSONArray.length(); c++) {
											LocateCity locateCity 			= new LocateCity();
											JSONObject childrenJSONObject 	= childrenJSONArray.getJSONObject(c);
											locateCity.id 		= childrenJSONObject.getInt("id");
											locateCity.name 	= childrenJSONObject.getString("text");
											LocateCityList.add(locateCity);
											if(locateCity.name.startsWith("南昌") || locateCity.name.equals("南昌")) {
												System.out.println("城市：" + locateCity.name + "id:" + locateCity.id);
											}
										}
									}
									// The raw response is saved only after the whole parse
									// succeeds, so getCacheCityData can rebuild the same list
									// offline.
									Utils.saveCityListData(response.toString()); 
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// If the list came back empty (restype not 0 or a parse failure),
							// the pull is released and its page taken back; the section stays
							// as it was.
							if (LocateCityList != null && LocateCityList.size() > 0) {
								// Both keys default to 北京市, so without stored values the first
								// entry whose name starts with 北京市 supplies the area.
								String citys = SharedPreferencesUtil.getInstance(ctx)
										.getString("current_city", "北京市");
								String district = SharedPreferencesUtil.getInstance(ctx)
										.getString("current_district", "北京市");
								String areaId = "";
								if (LocateCityList != null && LocateCityList.size() > 0) {
									for (int i = 0; i < LocateCityList.size(); i++) {
										String name = LocateCityList.get(i).name;
										// startsWith already covers equality. The first match
										// wins: with city 北京市, an entry 北京市 with id 12 is sent as
										// the string "12".
										if (name.startsWith(citys) || name.equals(citys) || 
												name.startsWith(district) || name.equals(district)) {
											areaId = LocateCityList.get(i).id + "";
											break;
										}
									}
								}
								if (!areaId.equals("")){
									getRecommendData(areaId);
								}
								else {
									// No area matched, so the grid is emptied and hidden, the pull
									// is released and the page is taken back.
									mRecommendList = new ArrayList<FlowerBean>();
									mRecommendAdapter = new RecommedAdapter(HomeActivity.this,mRecommendGrid, mRecommendList);
									mRecommendGrid.setAdapter(mRecommendAdapter);
									mRecommendAdapter.notifyDataSetChanged();
									mScrollView.onRefreshComplete();
									mRecommendLayer.setVisibility(View.INVISIBLE);
									mRecommendGrid.setVisibility(View.INVISIBLE);
									scrollTopBtn.setVisibility(View.GONE);
									page--;
								}
							} else {
								page--;
								mScrollView.onRefreshComplete();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// A failed city-list request falls back to the cached list, which runs
							// the same matching.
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
	 * Same matching as the online path, over the list saved by Utils.saveCityListData. With no
	 * cache, the pull is released and its page taken back.
	 */
	private void getCacheCityData() {
		List<LocateCity> LocateCityList = Utils.getCacheCityData(this);
		if (LocateCityList != null && LocateCityList.size() > 0) {
			String citys = SharedPreferencesUtil.getInstance(ctx).getString("current_city", "北京市");
			String district = SharedPreferencesUtil.getInstance(ctx).getString("current_district", "北京市");
			String areaId = "";
			if (LocateCityList != null && LocateCityList.size() > 0) {
				for (int i = 0; i < LocateCityList.size(); i++) {
					String name = LocateCityList.get(i).name;
					if (name.startsWith(citys) || name.equals(citys) || 
							name.startsWith(district) || name.equals(district)) {
						areaId = LocateCityList.get(i).id + "";
						break;
					}
				}
			}
			if (!areaId.equals("")){
				getRecommendData(areaId);
			}
			else {
				mRecommendList = new ArrayList<FlowerBean>();
				mRecommendAdapter = new RecommedAdapter(HomeActivity.this,mRecommendGrid, mRecommendList);
				mRecommendGrid.setAdapter(mRecommendAdapter);
				mRecommendAdapter.notifyDataSetChanged();
				mScrollView.onRefreshComplete();
				mRecommendLayer.setVisibility(View.INVISIBLE);
				mRecommendGrid.setVisibility(View.INVISIBLE);
				scrollTopBtn.setVisibility(View.GONE);
				page--;
			}
		} else {
			page--;
			mScrollView.onRefreshComplete();
		}
	}
	
	/**
	 * Requests recommendation page number page for the given area; results either start or extend
	 * the grid through bindRecommendData.
	 */
	private void getRecommendData(String areaId) {
		ProtocolService.getInstance(this).getRecommend(this, page, areaId, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				LOG.d("开始加载推荐商品列表！！！");
				// isLoading stays true from onStart to onFinish, and onPullUpToRefresh checks it
				// so it does not advance page during a request.
				isLoading = true;
				mScrollView.isRefreshing();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				isLoading = false;
				// onFinish releases the pull indicator whatever the outcome.
				mScrollView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LOG.d("加载商品列表数据： " + response.toString());
				mScrollView.onRefreshComplete();
				int restype = response.optInt("restype");
				if (restype == 0) {
					// fastjson parses the list array into FlowerBean objects, and the field now
					// points to this page only; bindRecommendData decides whether it starts a new
					// grid or is appended.
					mRecommendList = (ArrayList<FlowerBean>) JSON.parseArray(
							response.optJSONArray("list").toString(),FlowerBean.class);
					if (mRecommendList != null && !mRecommendList.isEmpty()) {
						LOG.d("推荐商品列表：" +  mRecommendList.toString());
						bindRecommendData();
					} else {
						// An empty page after the first only shows a last-page toast and leaves
						// the grid and page as they are. An empty first page clears and hides the
						// section.
						if (page > 1 && (mRecommendList == null || mRecommendList.size() == 0)) {
							Toast.makeText(getApplicationContext(), "已是最后一页",
									Toast.LENGTH_SHORT).show();
						} else {
							mRecommendList = new ArrayList<FlowerBean>();
							mRecommendAdapter = new RecommedAdapter(HomeActivity.this,mRecommendGrid, mRecommendList);
							mRecommendGrid.setAdapter(mRecommendAdapter);
							mRecommendAdapter.notifyDataSetChanged();
							mRecommendLayer.setVisibility(View.INVISIBLE);
							mRecommendGrid.setVisibility(View.INVISIBLE);
							scrollTopBtn.setVisibility(View.GONE);
						}
					}
				} else {
					// A non-zero restype takes the page back so the next pull asks for it again.
					page--;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				mScrollView.onRefreshComplete();
				page--;
			}
		}, new OnCheckNetCallBack() {
			@Override
			public void checkNet(boolean isConnect) {
				// With no connection, a toast is shown, page is taken back and the pull released.
				// The grid is hidden only when page is already 0.
				if (!isConnect) {
					if (page == 0){
						mRecommendLayer.setVisibility(View.INVISIBLE);
						mRecommendGrid.setVisibility(View.INVISIBLE);
					}
					scrollTopBtn.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(),
							getString(R.string.no_net_connet),
							Toast.LENGTH_SHORT).show();
					page--;
					mScrollView.onRefreshComplete();
				}
			}
		});

	}

	/**
	 * The first page creates the adapter over mRecommendList. Later pages append their items to
	 * the adapter's list. Setting mRecommendAdapter to null, as onActivityResult does, makes the
	 * next result start a fresh grid instead of appending. Only a fresh grid scrolls back to the
	 * top; appended pages keep the user's place.
	 */
	private void bindRecommendData() {
		if (mRecommendAdapter == null) {
			mRecommendAdapter = new RecommedAdapter(HomeActivity.this, mRecommendGrid, mRecommendList);
			mRecommendGrid.setAdapter(mRecommendAdapter);
			scrollToUp();
		} else {
			mRecommendAdapter.getList().addAll(mRecommendList);
			mRecommendAdapter.notifyDataSetChanged();
		}
		// Any non-empty page makes the section, grid and scroll-to-top button visible.
		mRecommendLayer.setVisibility(View.VISIBLE);
		mRecommendGrid.setVisibility(View.VISIBLE);
		scrollTopBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * BitmapUtil is given both the banner cache directory and an asset path. Each bitmap it
	 * returns becomes a BannerBean with only its image set. With no images, mBannerList is left
	 * unchanged, and bindViewPager does nothing if it is null or empty.
	 */
	private void getLocalBanner() {
		List<Bitmap> localImage = BitmapUtil.getLocalScreenAdImages(this,
				FlowerApplication.getInstance()
						.getHomeBannerImageCacheDir(),
				BitmapUtil.LOCAL_HOME_BANNER_ASSET_PATH);
		if (localImage != null && localImage.size() > 0) {
			mBannerList = new ArrayList<BannerBean>();
			for (Bitmap b : localImage) {
				BannerBean adBean = new BannerBean();
				adBean.setImageBit(b);
				mBannerList.add(adBean);
			}
		}
		bindViewPager();
	}

	/**
	 * Runs on its own thread because loadImageSync blocks while it downloads. It saves each banner
	 * that has an image URL under its index; the third banner, for example, becomes
	 * home_banner_image_2. Entries without an img are skipped.
	 */
	private void saveScreenAdImage() {
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < mBannerList.size(); i++) {
					BannerBean adBean = mBannerList.get(i);
					if (adBean.getImg() != null) {
						Bitmap adBitmap = imageLoader.loadImageSync(
								adBean.getImg());
						if (adBitmap != null) {
							BitmapUtil.saveAdScreenBitmap(
									FlowerApplication.getInstance()
											.getHomeBannerImageCacheDir(),
									"home_banner_image_"
											+ i, adBitmap);
						}
					}
				}
			}
		}.start();
	}
	
	private void initBannner() {
		ProtocolService
				.getInstance(this)
				.getBannerList(this, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onFinish() {
						super.onFinish();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							int restype = response.optInt("restype");
							if (restype == 0) {
								// fastjson reads the bannerupdate array into BannerBean objects.
								List<BannerBean> banners = JSON.parseArray(response.optString("bannerupdate"),
												BannerBean.class);
								// Only a non-empty list replaces the bound one: the pager and its
								// dots keep paging over mBannerList.
								if (banners != null && banners.size() > 0) {
									mBannerList = banners;
									bindViewPager();
									saveScreenAdImage();
								}
								// 获取版本信息
								try {
									// Only the first entry of softlist is checked. An empty or
									// unparsable list throws, and the catch below ends the version
									// check.
									UpdateData updateData = JSON
											.parseArray(response.optString("softlist"), UpdateData.class)
											.get(0);
									if (null != updateData) {
										checkVersion(updateData);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// On a failure or with no connection, the cached banners are rebound.
						getLocalBanner();
					}

				}, new OnCheckNetCallBack() {

					@Override
					public void checkNet(boolean isConnect) {
						if (!isConnect) {
							getLocalBanner();
						}
					}
				});
	}

	/**
	 * The update dialog opens only when the entry has a download URL.
	 */
	private void checkVersion(UpdateData updateData) {
		if (updateData.getApploadurl() != null) {
			UpdateSelfDialog.actionOpenUpdateDialog(HomeActivity.this,
					updateData);
		}
	}

	/**
	 * Dots and adapter are rebuilt first, then the auto-advance restarts. Removing pending message
	 * 0 before sending a new one keeps a single tick in the queue, so binding the cached list and
	 * then the server list does not double the speed.
	 */
	private void bindViewPager() {
		if (mBannerList != null && mBannerList.size() > 0) {
			initIndicator();
			setBannerAdapter();
			isRunning = true;
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	/**
	 * Both paths end on initPositon. When replacing, the old page views are removed and a new
	 * adapter is built over the current mBannerList.
	 */
	private void setBannerAdapter() {
		if (mBannerList != null && mBannerList.size() > 0) {
			if (mBannerAdapter == null) {
				mBannerAdapter = new BannerAdapter(this, mBannerList);
				mBannerPager.setAdapter(mBannerAdapter);
				mBannerPager.setCurrentItem(initPositon);
			} else {
				mBannerPager.removeAllViews();
				mBannerAdapter = new BannerAdapter(this, mBannerList);
				mBannerPager.setAdapter(mBannerAdapter);
				mBannerPager.setCurrentItem(initPositon);
				mBannerAdapter.notifyDataSetChanged();
			}
		}
		mBannerPager.setOnPageChangeListener(this);
	}

	private void initIndicator() {
		if (mBannerList != null) {
			// Rebuilds one dot per banner. Only the dot of the page at initPositon starts enabled.
			mPointLayer.removeAllViews();
			// With 5 banners, 50000 % 5 = 0 and dot 0 is lit; with 3 banners, 50000 % 3 = 2 and
			// dot 2 is lit.
			lastPosition = initPositon % mBannerList.size();
			for (int i = 0; i < mBannerList.size(); i++) {
				ImageView point = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// LayoutParams margins are in pixels, so the dots are spaced 10 px apart whatever
				// the screen density.
				params.rightMargin = 10;
				point.setLayoutParams(params);
				point.setBackgroundResource(R.drawable.point_bg);
				point.setEnabled(i == lastPosition);
				mPointLayer.addView(point);
			}
		}
	}

	/**
	 * Every view registered here shares this activity as its click listener, and the scroll view
	 * reports pulls to it.
	 */
	@Override
	public void setListener() {
		cityChooser.setOnClickListener(this);
		titleSearch.setOnClickListener(this);
		mRecommendLayer.setOnClickListener(this);
		mScrollView.setOnRefreshListener(this);
		quick_entry_1.setOnClickListener(this);
		quick_entry_2.setOnClickListener(this);
		quick_entry_3.setOnClickListener(this);
		quick_entry_4.setOnClickListener(this);
	}

	/**
	 * Each case builds at most one intent, which is started at the end only if canGo is still
	 * true. Cases that start their own activity, show the dialog or act in place leave intent null
	 * or clear canGo.
	 */
	@Override
	public void click(View v) {
		Intent intent = null;
		boolean canGo = true;
		switch (v.getId()) {
		case R.id.recommend_layer:
			intent = new Intent(this, ProductListActivity.class);
			// The recommend header opens the product list in recommend mode with featureid 0; each
			// quick entry opens it with its own featureid instead.
			intent.putExtra("featureid", 0);
			intent.putExtra("recommend", true);
			break;
		case R.id.quick_entry_1:
			if(NetworkStatus.isNetWorking(app)){
				intent = new Intent(this, ProductListActivity.class);
				intent.putExtra("featureid", 22);
				intent.putExtra("recommend", false);
			} else {
				intent = null;
				dialog.show();
				canGo	= false;
			}
			break;
		case R.id.quick_entry_2:
			if(NetworkStatus.isNetWorking(app)){
				intent = new Intent(this, ProductListActivity.class);
				intent.putExtra("featureid", 19);
				intent.putExtra("recommend", false);
			} else {
				intent = null;
				dialog.show();
				canGo	= false;
			}
			break;
		case R.id.quick_entry_3:
			if(NetworkStatus.isNetWorking(app)){
				intent = new Intent(this, ProductListActivity.class);
				intent.putExtra("featureid", 21);
				intent.putExtra("recommend", false);
			} else {
				intent = null;
				dialog.show();
				canGo	= false;
			}
			break;
		case R.id.quick_entry_4:	//养花求助
			if(NetworkStatus.isNetWorking(app)){
				// Asking for help needs a login: a logged-in user goes straight to PublishActivity
				// with the help title, anyone else goes to LoginActivity.
				if (isLogin() != null)
				{
					Intent publishIntent = new Intent(HomeActivity.this, PublishActivity.class);
					publishIntent.putExtra("title","养花求助");
					startActivity(publishIntent);
					intent = null;
				}
				else
				{
					Intent loginItent = new Intent(HomeActivity.this,LoginActivity.class);
					startActivity(loginItent);
					intent = null;
				}
			} else {
				intent = null;
				dialog.show();
				canGo	= false;
			}
			break;
		case R.id.scroll_top_btn:
			scrollToUp();
			canGo	= false;
			break;
		case R.id.city_choose_layer:
			Intent cityIntent = new Intent(this,CityListActivity.class);
			// The city list is started for a result, and onActivityResult acts when the result
			// code is 100.
			startActivityForResult(cityIntent, 100);
			intent = null;
			canGo	= false;
			break;
		case R.id.title_search_edit:
			intent = new Intent(this, SearchActivity.class);
			intent.putExtra("type", ProtocolService.SEARCH_TYPE_COMMODITY);
			break;
		case R.id.main_commu_layer:
			intent = new Intent(this, TopicListActivity.class);
			break;
		case R.id.main_mine_layer:
			// Without a login, LoginActivity receives MineActivity's simple class name as target.
			if (isLogin() != null) {
				intent = new Intent(this, MineActivity.class);
			} else {
				String target = MineActivity.class.getSimpleName();
				intent = new Intent(this, LoginActivity.class);
				LOG.d("要跳转的Activity 名称 = " + target);
				intent.putExtra("target", target);
			}
			break;
		case R.id.main_buy_layer:
			intent = new Intent(this, ProductListActivity.class);
			break;
		case R.id.main_rent_layer:
			intent = null;
			FlowerUtils.showLongToast(this, "暂未开放，敬请期待！！！");
			break;
		case R.id.main_knowledge_layer:
			intent = new Intent(this, KnowLedgeListActivity.class);
			break;
		default:
			intent = null;
			break;
		}
		if (canGo && intent != null) {
			startActivity(intent);
		}
	}

// When network is unactive dialog buttonclick,only dismiss the dialog
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Each tick moves the pager one page forward and schedules the next one 2000 ms later. If
	 * isRunning is false, the tick only sets it back to true and schedules nothing, so the banner
	 * stops until bindViewPager sends a new message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isRunning) {
				mBannerPager.setCurrentItem(mBannerPager.getCurrentItem() + 1);
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else
				isRunning = true;
		};
	};

	private boolean isfrist = true;

	private void scrollToUp(){
		mHandler.post(new Runnable(){
	        @Override
	        public void run(){
	            // fullScroll(FOCUS_UP) moves the scroll view inside the pull-to-refresh wrapper
	            // back to its top.
	            mScrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
	        }
	    });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode){
		case 100:
			System.out.println("选择了城市");
			mScrollView.onRefreshComplete();
			String citys = SharedPreferencesUtil.getInstance(ctx).getString("current_city", "北京市");
			// Reloads only when the shown title differs from the stored current_city. Clearing the
			// adapter and resetting page to 1 makes the reload build a fresh grid.
			if(!titleCity.getText().toString().trim().equals(citys)){
				mRecommendAdapter = null;
				page = 1;
				initRecommend();
			}
			break;
		}
	}
	
	/**
	 * Initial banner page. onPageSelected maps any page to a dot with position %
	 * mBannerList.size(); initIndicator enables the dot this page maps to.
	 */
	private int initPositon = 50000;
	@Override
	public void setTitle() {
		// titleLayer is assigned before super.setTitle() runs, so that call works with this
		// layout's title bar.
		titleLayer  				= (RelativeLayout)findViewById(R.id.home_title);
		super.setTitle();
	}
	
	@Override
	public void initTitle() {
		titleText.setText(R.string.app_name);
		titleRightBtn.setVisibility(View.INVISIBLE);
		// The search field cannot take focus, so a tap goes to its click listener and opens
		// SearchActivity instead of starting text entry.
		titleSearch.setFocusable(false);
		titleSearch.setFocusableInTouchMode(false);
	}

	private boolean isRunning = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With isRunning false, the next banner tick does not schedule another.
		isRunning = false;
	}

	/**
	 * On any action other than down or move (such as up or cancel), auto-advance is allowed again.
	 * Returning false leaves the event for the view to handle as usual.
	 */
	class MyTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				isRunning = true;
				break;
			}
			return false;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	protected int lastPosition;

	@Override
	public void onPageSelected(int position) {
		if (mBannerList != null) {
			int i = position % mBannerList.size();
			// Turns off the previous dot and lights the new one. With 4 banners, page 50005 maps
			// to dot 1.
			mPointLayer.getChildAt(lastPosition).setEnabled(false);
			mPointLayer.getChildAt(i).setEnabled(true);
			lastPosition = i;
		}
	}

	// 监听返回按钮
	private long mExitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press shows a toast and records the time; a second press within 2000
			// ms finishes the activity. Returning true stops the default back handling.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {
		
	}

	private boolean isLoading = false;
	/**
	 * Pull-up loads the next page. While a request is in flight (isLoading is set in onStart and
	 * cleared in onFinish), page is not advanced and the pull indicator is just released. A page
	 * that fails to load, or finds no area, is taken back, so the next pull asks for it again.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (!isLoading) {
			page ++;
			initRecommend();
		} else {
			mScrollView.onRefreshComplete();
		}
	}
	
}
