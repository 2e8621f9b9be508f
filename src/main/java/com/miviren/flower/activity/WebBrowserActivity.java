/*
 * Shows the page passed in the "href" extra inside a pull-to-refresh WebView. initView sets
 * mWebView and starts the refreshing indicator; initData then reads the URL and, if it is
 * non-empty, configures the WebView and loads it, so initData depends on initView having run.
 * MyWebClient keeps link navigation inside the view and ends the refresh indicator when a page
 * finishes, and a pull gesture reloads the current page.
 */
package com.miviren.flower.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.miviren.flower.R;

/*网页浏览页*/
public class WebBrowserActivity extends BaseActivity implements
		OnRefreshListener<WebView> {

	private Intent mInitData;
	private PullToRefreshWebView mPulltoRefreshWebView;
	private WebView mWebView;
	/**
	 * Taken from the "href" extra; when null or empty nothing is loaded.
	 */
	private String mHrefUrl;
	private WebViewClient mWebClient;
	private WebChromeClient mChromClient;
	private WebSettings mSettings;

	@Override
	public void initTitle() {
		this.titleRightBtn.setVisibility(View.GONE);
	}

	@Override
	public void initView() {
		setContentView(R.layout.web_browser_activity);
		mPulltoRefreshWebView = (PullToRefreshWebView) findViewById(R.id.web_refresh_browser);
		mWebView = mPulltoRefreshWebView.getRefreshableView();
		mPulltoRefreshWebView.setMode(Mode.PULL_FROM_START);
		// The indicator stays on until MyWebClient.onPageFinished calls onRefreshComplete.
		mPulltoRefreshWebView.setRefreshing();
	}

	@Override
	public void setTitle() {
		// titleLayer is pointed at this layout's title bar before super.setTitle() runs.
		titleLayer = (RelativeLayout) findViewById(R.id.web_browser_title);
		super.setTitle();
	}

	@Override
	public void setListener() {
		mPulltoRefreshWebView.setOnRefreshListener(this);
	}

	@Override
	public void click(View v) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void initData() {
		mInitData = getIntent();
		if (mInitData != null) {
			mHrefUrl = mInitData.getStringExtra("href");
			if (!TextUtils.isEmpty(mHrefUrl)) {
				loadUrl();
			}
		}

	}

	/**
	 * 初始化WebView并加载网址
	 */
	private void loadUrl() {

		// Settings and clients are applied before loadUrl so the first page already uses them.
		initWebView();
		mWebView.loadUrl(mHrefUrl);
	}

	/**
	 * 初始化WebView客户端
	 */
	private void initWebView() {
		mChromClient = new MyWebChromeClient();
		mWebClient = new MyWebClient();
		mSettings = mWebView.getSettings();
		mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 在所有的情况下不使用缓存
		mSettings.setJavaScriptEnabled(true);
		mSettings.setSupportZoom(true);
		mSettings.setBlockNetworkImage(false);
		mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		mSettings.setBuiltInZoomControls(true);
		// Starts pages at 70 percent scale.
		mWebView.setInitialScale(70);
		mWebView.setHorizontalScrollbarOverlay(true);
		mWebView.setWebChromeClient(mChromClient);
		mWebView.setWebViewClient(mWebClient);
	}

	private class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link in this view and returning true keeps navigation here instead of
			// handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Ends the indicator for both the first load and each pull reload.
			mPulltoRefreshWebView.onRefreshComplete();
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> arg0) {
		// Completion is signalled later through onPageFinished, which stops the indicator.
		mWebView.reload();
	}
}
