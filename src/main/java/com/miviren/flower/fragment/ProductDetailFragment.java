/*
 * A LinearLayout holding a WebView that shows a product's description page. initData inflates the
 * layout and configures the WebView; initUrl then loads the page for a product id, and every link
 * clicked inside it opens in the same WebView.
 */
package com.miviren.flower.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.miviren.flower.R;
import com.miviren.flower.protocol.ProtocolService;

public class ProductDetailFragment extends LinearLayout {

	private WebView mWebView;
	private WebChromeClient mChromClient;
	private WebSettings mSettings;
	private MyWebClient mWebClient;
	private String mInitData;

	public ProductDetailFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	public ProductDetailFragment(Context context) {
		super(context);
		initData();
	}

	public void initData() {
		View parentView = LayoutInflater.from(getContext()).inflate(
				R.layout.fragment_product_detail, null);
		mWebView = (WebView) parentView
				.findViewById(R.id.product_detail_web);
		initWebView();
		addView(parentView , new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Null or empty ids are ignored, so the WebView keeps whatever it showed before.
	 */
	public void initUrl(String productId){
		if(!TextUtils.isEmpty(productId)){
			loadUrl(productId);
		}
	}

	private void loadUrl(String ID) {
		// The id is appended as-is to the base address; e.g. id 42 loads PRODUCT_DETAIL_INTRODUCE
		// followed by 42.
		mWebView.loadUrl(ProtocolService.PRODUCT_DETAIL_INTRODUCE + ID);
	}

	private void initWebView() {
		mChromClient = new MyWebChromeClient();
		mWebClient = new MyWebClient();
		mSettings = mWebView.getSettings();
		// LOAD_NO_CACHE fetches from the network every time instead of using cached copies.
		mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mSettings.setSupportZoom(true);
		mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		mSettings.setBuiltInZoomControls(true);
		// Initial scale of 20 percent; the built-in zoom controls enabled above let the user zoom
		// back in.
		mWebView.setInitialScale(20);
		mWebView.setHorizontalScrollbarOverlay(true);
		mWebView.setWebChromeClient(mChromClient);
		mWebView.setWebViewClient(mWebClient);
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	private class MyWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}
}
