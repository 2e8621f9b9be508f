/*
 * Shows a splash screen with a pager of ad images and switches to MainActivity six seconds later.
 * initView sets up push notifications and reads the splash_flag preference, then guide() loads
 * cached ad bitmaps into mBannerList, binds the pager and indicator dots, schedules begin() and
 * calls the activation endpoint. A successful activation response with a non-empty bannerinfo list
 * replaces mBannerList, rebinds the pager and caches the images on a background thread.
 * mBannerList, mBannerAdapter, the dot layout and lastPosition are shared state that bindViewPager
 * and onPageSelected keep in step.
 */
package com.miviren.flower.activity;

import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miviren.flower.R;
import com.miviren.flower.adapter.AdAdapter;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.AdBean;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.BitmapUtil;
import com.miviren.flower.utils.SharedPreferencesUtil;
import com.miviren.flower.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements OnPageChangeListener {

	private AdAdapter mBannerAdapter;

	private ViewPager mPager;
	private LinearLayout mPointLayer;
	/**
	 * Delay in milliseconds before begin() opens the main screen.
	 */
	final int nWelcomeScreenDisplay = 6 * 1000;

	private Handler mHandler = new Handler();
	/**
	 * Index of the dot currently enabled; initIndicator resets it to 0 to match setCurrentItem(0).
	 */
	protected int lastPosition;
	private List<AdBean> mBannerList;
	/**
	 * False only on the first launch, because guide() stores true the first time it runs.
	 */
	private boolean mFlag;

	@Override
	public void initTitle() {
	}

	@Override
	public void initView() {
		setContentView(R.layout.splash_activity);
		// Starts push work with the api_key value looked up through Utils.getMetaValue.
		PushManager.startWork(this, 0,
				Utils.getMetaValue(this, "api_key"));
		Resources resource = this.getResources();
		// Layout and view ids are looked up by name in the app package; getIdentifier yields 0 for
		// a name it cannot find.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource.getIdentifier("notification_custom_builder", "layout",
						"com.miviren.flower"), resource.getIdentifier(
						"notification_icon", "id", "com.miviren.flower"),
				resource.getIdentifier("notification_title", "id",
						"com.miviren.flower"), resource.getIdentifier(
						"notification_text", "id", "com.miviren.flower"));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier(
				"simple_notification_icon", "drawable", "com.miviren.flower"));
		cBuilder.setNotificationSound(Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
		// Registers the builder under id 1 with the push service.
		PushManager.setNotificationBuilder(this, 1, cBuilder);

		mPager = (ViewPager) findViewById(R.id.splash_pager);
		mPointLayer = (LinearLayout) findViewById(R.id.point_group);
		// Stays in effect only until setBannerAdapter installs the activity itself as the
		// listener.
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				switch (pos) {
				case 3:

					startActivity(new Intent());
					break;
				}
			}

			@Override
			public void onPageScrolled(int pos, float posOffset,
					int posOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int pos) {
			}
		});
		// Read before guide(), since guide() overwrites the flag on first launch.
		mFlag = (SharedPreferencesUtil.getInstance(this)).getBoolean(
				"splash_flag", false);
		guide();
	}

	/**
	 * 取本地广告图片数据
	 */
	private void getLocalScreenAd() {
		// With no cached bitmaps mBannerList is left as it was, so bindViewPager changes nothing
		// and the pager waits for the activation response.
		List<Bitmap> localImage = BitmapUtil.getLocalScreenAdImages(
				SplashActivity.this, FlowerApplication.getInstance()
						.getScreenAdImageCacheDir(),
				BitmapUtil.LOCAL_SCREEN_ADIMAGES_ASSET_PATH);
		if (localImage != null && localImage.size() > 0) {
			mBannerList = new ArrayList<AdBean>();
			for (Bitmap b : localImage) {
				AdBean adBean = new AdBean();
				adBean.setImageBit(b);
				mBannerList.add(adBean);
			}

		}
		bindViewPager();
	}

	/**
	 * 显示启动页，延时进入主页，并按是否第一次使用调用激活接口
	 */
	private void guide() {
		getLocalScreenAd();
		// Cancelled in onDestroy so it cannot fire after the screen is gone.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				begin();
			}
		}, nWelcomeScreenDisplay);

		mPager.setVisibility(View.VISIBLE);
		if (!mFlag) {
			(SharedPreferencesUtil.getInstance(this)).putBoolean("splash_flag",
					true);
			// 第一次激活
			initActivation("0");
		} else {
			initActivation("1");
		}
	}

	/**
	 * 调用激活接口
	 * 
	 * @param reqType
	 *            第一次使用为0，否则为1
	 */
	private void initActivation(String reqType) {
		// onFailure and checkNet do nothing, so on any failure the locally loaded ads stay on
		// screen.
		ProtocolService.getInstance(this).getActivation(this, reqType,
				new JsonHttpResponseHandler() {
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
							// optInt returns 0 when the key is absent, so a response without
							// restype takes the data branch.
							int restype = response.optInt("restype");
							if (restype == 0) {
								// 返回数据
								String bannerString = response
										.optString("bannerinfo");
								// Only a non-empty list replaces the locally loaded one: the
								// bound pager and its dots keep paging over mBannerList.
								List<AdBean> banners = JSON
										.parseArray(bannerString, AdBean.class);
								if (banners != null
										&& banners.size() > 0) {
									mBannerList = banners;
									bindViewPager();
									saveScreenAdImage();
								}

							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				}, new OnCheckNetCallBack() {
					@Override
					public void checkNet(boolean isConnect) {

					}
				});
	}

	private void saveScreenAdImage() {
		// Captures the list so a later replacement of mBannerList does not change what this thread
		// iterates.
		final List<AdBean> banners = mBannerList;
		new Thread() {
			@Override
			public void run() {
				// Files are named by list index, e.g. the second banner becomes screen_ad_image_1
				// in the same cache directory getLocalScreenAd reads; entries without a URL or
				// whose download fails are skipped, leaving that index unwritten.
				for (int i = 0; i < banners.size(); i++) {
					AdBean adBean = banners.get(i);
					if (adBean.getImageurl() != null) {
						Bitmap adBitmap = ImageLoader.getInstance().loadImageSync(
								adBean.getImageurl());
						if (adBitmap != null) {
							BitmapUtil.saveAdScreenBitmap(FlowerApplication
									.getInstance().getScreenAdImageCacheDir(),
									"screen_ad_image_" + i, adBitmap);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * 绑定ViewPager
	 */
	private void bindViewPager() {
		// An empty or null list leaves the current pages and dots untouched.
		if (mBannerList != null && mBannerList.size() > 0) {
			initIndicator();
			setBannerAdapter();
		}
	}

	/**
	 * 设置数据
	 */
	private void setBannerAdapter() {
		if (mBannerList != null && mBannerList.size() > 0) {
			if (mBannerAdapter == null) {
				mBannerAdapter = new AdAdapter(this, mBannerList);
				mPager.setAdapter(mBannerAdapter);
				mPager.setCurrentItem(0);
			} else {
				// Clears the old pages before a fresh adapter is built over the new list.
				mPager.removeAllViews();
				mBannerAdapter = new AdAdapter(this, mBannerList);
				mPager.setAdapter(mBannerAdapter);
				mPager.setCurrentItem(0);
				mBannerAdapter.notifyDataSetChanged();
			}

		}
		mPager.setOnPageChangeListener(this);
	}

	/**
	 * 初始化指示点
	 */
	private void initIndicator() {
		mPointLayer.removeAllViews();
		lastPosition = 0;
		// Dots are only drawn for two or more banners; with one, the layout stays empty and
		// onPageSelected skips the dot update.
		if (mBannerList != null && mBannerList.size() > 1) {
			for (int i = 0; i < mBannerList.size(); i++) {
				ImageView point = new ImageView(this);
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.rightMargin = 10;
				point.setLayoutParams(params);
				point.setBackgroundResource(R.drawable.point_bg);
				// Only the first dot starts enabled, matching the pager starting at item 0.
				if (i == 0) {
					point.setEnabled(true);
				} else {
					point.setEnabled(false);
				}
				mPointLayer.addView(point);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A banner tap may close the splash first: the delayed begin() must not open a second MainActivity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * finish() removes the splash so Back from MainActivity does not return here.
	 */
	private void begin() {
		Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(mainIntent);
		finish();
	}

	@Override
	public void initData() {

	}

	@Override
	public void setTitle() {
		super.setTitle();
	}

	@Override
	public void setListener() {

	}

	@Override
	public void click(View arg0) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pos) {
		if (mBannerList != null) {
			// The modulo maps a page index beyond the list onto a dot, e.g. 3 banners and page 4
			// give dot 1.
			int position = pos % mBannerList.size();
			if (mPointLayer.getChildCount() > 0) {
				// The previous dot is disabled before the new one is enabled, so exactly one is
				// lit when both indexes are valid.
				mPointLayer.getChildAt(lastPosition).setEnabled(false);
				mPointLayer.getChildAt(position).setEnabled(true);
			}
			lastPosition = position;
		}
	}

}
