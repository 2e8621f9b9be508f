/*
 * Shows one flower-care knowledge item passed in the launching Intent under the key "know". The
 * item's intro page appears in a WebView, its images appear in a pager with a dot indicator, and
 * the title bar holds a favorite toggle. initView reads the item and starts the page load.
 * initData then checks the local favorite record (only for a logged-in user) and requests the
 * images, whose callback fills mBannerList and builds the pager and dots. A tap on the favorite
 * image sends an add or delete request chosen by the shared isFavorite flag, and a restype 0 reply
 * is mirrored in the local database and the icon.
 */
package com.miviren.flower.activity.knowledge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.adapter.KnowledgeBannerAdapter;
import com.miviren.flower.bean.FavoriteBean;
import com.miviren.flower.bean.KnowledgeBean;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.callback.onLoginListener;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.LOG;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 养花知识详细信息
 */
public class KnowLedgeDetailActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {

    // 指示标记
    private LinearLayout mPointerLayer;
    // 商品图片列表
    private ViewPager mPager;
    // 设置webview
    private WebSettings mSettings;
    // 解析webview
    private MyWebClient mWebClient;
    // 页面进度显示
    private WebChromeClient mChromClient;
    // webview控件
    private WebView mWebView;

    // 养花知识对象
    private KnowledgeBean mKnowledgeData;

    // 原料
    private TextView mOriginalText;

    // 属科
    private TextView mGenusText;

    // 系统简介
    private TextView mIntroductionText;

    // 生长习性
    private TextView mHabitText;

    // 轮播图
    private List<String> mBannerList;

    //轮播图适配器
    private KnowledgeBannerAdapter mBannerAdapter;
    //是否收藏
    private boolean isFavorite;
    //得到收藏对象
    private FavoriteBean favorite;

    @Override
    public void initView() {
        // The WebView is found before initWebView configures it, and initWebView runs before
        // initUrl, so the settings and both clients are in place when the first load starts.
        setContentView(R.layout.knowledge_layout);
        mWebView = (WebView) findViewById(R.id.knowledge_detail_web);
        initWebView();
        initUrl();
        // initKnowledge reads the same "know" extra again and replaces mKnowledgeData; the title,
        // favorite and image code all read mKnowledgeData later.
        initKnowledge();
        // The pager and the dot container are looked up here but are filled only when the image
        // request succeeds.
        mPager = (ViewPager) findViewById(R.id.knowledge_pager);
        mPointerLayer = (LinearLayout) findViewById(R.id.point_group);
    }

    @Override
    public void setTitle() {
        // titleLayer is pointed at this layout's own title bar before the base class setup runs.
        titleLayer = (RelativeLayout) findViewById(R.id.know_detail_title);
        super.setTitle();
    }

    @Override
    public void initTitle() {
        // With no item the title text is left as it is, but the right image is still switched on
        // as the favorite button.
        if (mKnowledgeData != null) {
            titleText.setText(mKnowledgeData.getTitle());
            titleText.setVisibility(View.VISIBLE);
        } else {
            LOG.d("没有获取养花社区对象！！！！！！！！！！！！！！！！！11");
        }
        titleRightBtn.setVisibility(View.GONE);
        titleRightImg.setVisibility(View.VISIBLE);
        // This selector background is replaced by favorite_y or favorite_n as soon as
        // favoriteState runs.
        titleRightImg.setBackgroundResource(R.drawable.favorite_selector);
    }

    @Override
    public void initData() {
        // For a guest, isFavorite stays false and the icon keeps the selector background from
        // initTitle.
        if (isLogin()) {
            initFavorite();
        }
        // The image request runs whether or not a user is logged in.
        initImageView();
    }

    public void initImageView() {
        getKnowlegeDetailImage();
    }

    private void initFavorite() {
        // With no item, neither the flag nor the icon changes.
        if (mKnowledgeData != null) {
            // FAVORITE_TYPE_KNOWLEDGE marks knowledge items in every query, add and delete here. It
            // needs loginUser, which is why initData calls this only after isLogin().
            isFavorite = FlowerDBService.instance(this).queryFavorite(mKnowledgeData.getId(), ProtocolService.FAVORITE_TYPE_KNOWLEDGE, loginUser.getId());
            LOG.d(mKnowledgeData.getTitle() + "是否已经收藏： " + isFavorite);
            if (isFavorite) {
                favoriteState(true);
            } else {
                favoriteState(false);
            }
        }
    }

    /**
     * Keeps isFavorite, the view's selected state and its drawable in step; true gives favorite_y
     * and selected, false gives favorite_n and not selected.
     */
    private void favoriteState(boolean favorite) {
        if (favorite) {
            isFavorite = true;
            titleRightImg.setSelected(true);
            titleRightImg.setBackgroundResource(R.drawable.favorite_y);
        } else {
            isFavorite = false;
            titleRightImg.setSelected(false);
            titleRightImg.setBackgroundResource(R.drawable.favorite_n);
        }
    }

    private void initUrl() {
        // When the Intent carries no extras, no page is loaded and mKnowledgeData stays null at
        // this point.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mKnowledgeData = bundle.getParcelable("know");
            if (mKnowledgeData != null) {
                // An item whose id is empty loads nothing into the WebView.
                if (!TextUtils.isEmpty(mKnowledgeData.getId())) {
                    loadUrl(mKnowledgeData.getId());
                }
            }
        }

    }

    private void loadUrl(String ID) {
        // The injected script sets every img to 100% width with automatic height; it acts on the
        // page only once it has loaded (onPageFinished). It ends in void(0), since a javascript:
        // URL whose result is a string replaces the page with that string. The intro page is then
        // loaded with the item id as its query parameter.
        mWebView.loadUrl("javascript:var imgs = document.getElementsByTagName('img');"
                + "for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';"
                + "imgs[i].style.height = 'auto';}void(0);");
        mWebView.loadUrl(ProtocolService.KNOWLEDGE_DETAIL_HTML_URL + ID);
    }

    /**
     * 获取知识详情图片资源
     */
    private void getKnowlegeDetailImage() {
        // The reply is read for restype and for imgs, which is taken as text and parsed by
        // fastjson into a list of strings, one per image. The request uses the item's id, so
        // mKnowledgeData must be set by the time initData runs.
        ProtocolService.getInstance(this).getKnowlegeDetailImage(this,
                mKnowledgeData.getId(), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null) {
                            // Any restype other than 0 leaves mBannerList untouched and the pager
                            // in its layout state.
                            if (response.optInt("restype") == 0) {
                                System.out.println("response"
                                        + response.toString());
                                mBannerList = JSON
                                        .parseArray(response.optString("imgs"),
                                                String.class);
                                bindViewPager();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        // On failure the pager stays as laid out and no retry is made.
                        LOG.d("获取商品详情数据异常....");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                }, new OnCheckNetCallBack() {

                    @Override
                    public void checkNet(boolean isConnect) {

                    }
                });
    }

    /**
     * 绑定广告数据
     */
    private void bindViewPager() {
        // A null or empty list hides the pager; the dots and the adapter are built only when there
        // is at least one image.
        if (mBannerList != null && mBannerList.size() > 0) {
            // Dots are added first, so the container already has one child per page when
            // setBannerAdapter registers the page listener.
            initIndicator();
            setBannerAdapter();
            mPager.setVisibility(View.VISIBLE);
        } else {
            mPager.setVisibility(View.GONE);
        }
    }

    /**
     * 设置广告适配器
     */
    private void setBannerAdapter() {
        mBannerAdapter = new KnowledgeBannerAdapter(this, mBannerList);
        mPager.setAdapter(mBannerAdapter);
        // Page 0 matches the first dot being enabled and lastPosition starting at 0.
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(this);
    }

    /**
     * 实例化广告指示器
     */
    private void initIndicator() {
        // Adds one dot per image to the container; for 3 images it appends 3 dots, with only the
        // first enabled.
        for (int i = 0; i < mBannerList.size(); i++) {
            ImageView point = new ImageView(KnowLedgeDetailActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are in pixels, so the dots sit 10 px apart.
            params.rightMargin = 10;
            point.setLayoutParams(params);
            point.setBackgroundResource(R.drawable.point_bg);
            // The enabled state marks the dot for the current page.
            if (i == 0) {
                point.setEnabled(true);
            } else {
                point.setEnabled(false);
            }
            mPointerLayer.addView(point);
        }
    }

    private void initWebView() {
        mChromClient = new MyWebChromeClient();
        mWebClient = new MyWebClient();
        mSettings = mWebView.getSettings();
        // 清除缓存
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 启用JavaScript，支持缩放
        mSettings.setJavaScriptEnabled(true);
        mSettings.setSupportZoom(true);
        // 打开网络图片
        mSettings.setBlockNetworkImage(false);
        // 渲染器
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 关闭出现的滚动条
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false); // 水平不显示

        mSettings.setBuiltInZoomControls(true);// 设置出现缩放工具
        // The value is a percentage, so pages start at 20 percent of normal size; built-in zoom
        // lets the user enlarge them.
        mWebView.setInitialScale(20);// 适合屏幕。否则WebView显示的比较大
        mWebView.setHorizontalScrollbarOverlay(true);

        // Both clients are attached here, before initUrl issues any loadUrl.
        mWebView.setWebChromeClient(mChromClient);
        mWebView.setWebViewClient(mWebClient);

    }

    private class MyWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl("javascript:var imgs = document.getElementsByTagName('img');"
                    + "for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';"
                    + "imgs[i].style.height = 'auto';}void(0);");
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
            // The page's images exist only now, so the script runs again here.
            view.loadUrl("javascript:var imgs = document.getElementsByTagName('img');"
                    + "for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';"
                    + "imgs[i].style.height = 'auto';}void(0);");
        }

    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * 接手数据，拿到知识对象
     */
    private void initKnowledge() {
        // Reads the same "know" extra as initUrl and replaces mKnowledgeData with it, so both
        // reads yield the item from the launching Intent.
        Intent intent = getIntent();
        if (intent != null) {
            mKnowledgeData = (KnowledgeBean) intent.getExtras().get("know");
        }
    }

    @Override
    public void setListener() {
        // The activity itself listens to both title controls, and click dispatches by view id.
        titleLeftBtn.setOnClickListener(this);
        titleRightImg.setOnClickListener(this);
    }

    @Override
    public void click(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn://返回
                finish();
                FlowerHttpClient.cancelRequest(this);
                break;
            case R.id.title_right_img://收藏
                // A guest is sent to LoginActivity instead of toggling the favorite.
                if (isLogin()) {
                    favorite();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    private void favoriteKnowledge() {
    }

    /**
     * 收藏操作
     */
    private void favorite() {
        // isFavorite picks the server call: an item already marked is deleted, otherwise it is
        // added.
        if (isFavorite) {
            cancelFavorite();
        } else {
            submitFavorite();
        }
    }


    /**
     * 提交收藏
     */
    private void submitFavorite() {
        // Sends an add request for this item with the knowledge favorite type; the local record
        // and the icon change only in onSuccess.
        ProtocolService.getInstance(this).favoriteOperation(this, ProtocolService.FAVORITE_OPERATION_ADD, mKnowledgeData.getId(), ProtocolService.FAVORITE_TYPE_KNOWLEDGE, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                LOG.d("dennis", "添加收藏！！！！！");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The server's message is shown in the toast for any non-null response, and the
                // item is then recorded locally only when restype is 0.
                if (response != null) {
                    LOG.d("添加收藏结果：  " + response.toString());
                    FlowerUtils.showLongToast(KnowLedgeDetailActivity.this, "添加收藏" + response.optString("message"));
                    if (response.optInt("restype") == 0)
                        addFavorite();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LOG.d("添加收藏失败！！！！");
            }

        }, new OnCheckNetCallBack() {

            @Override
            public void checkNet(boolean isConnect) {
            }

        }, new onLoginListener() {

            @Override
            public void onLogin(UserInfo user) {
            }

        });
    }


    /**
     * 删除收藏
     */
    private void cancelFavorite() {
        // Sends the delete request; unlike in submitFavorite, a user passed to the login listener
        // here is handed to mApp.login.
        ProtocolService.getInstance(this).favoriteOperation(this, ProtocolService.FAVORITE_OPERATION_DEL, mKnowledgeData.getId(), ProtocolService.FAVORITE_TYPE_KNOWLEDGE, new JsonHttpResponseHandler() {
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
                LOG.d("删除收藏成功了哦！！！！！！！！！！！" + response);
                // A null body or a non-zero restype leaves the flag, the local record and the icon
                // as they were, and no toast is shown.
                if (response == null || response.optInt("restype") != 0)
                    return;
                isFavorite = false;
                delFavorite();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        }, new OnCheckNetCallBack() {

            @Override
            public void checkNet(boolean isConnect) {
            }

        }, new onLoginListener() {

            @Override
            public void onLogin(UserInfo user) {
                mApp.login(user);
            }

        });
    }

    private void delFavorite() {
        isFavorite = false;
        // The icon turns off only when the local delete returns true, while the toast shows either
        // way and the flag is already false.
        if (FlowerDBService.instance(this).delFavorite(mKnowledgeData.getId(), ProtocolService.FAVORITE_TYPE_KNOWLEDGE, loginUser.getId())) {
            favoriteState(isFavorite);
        }
        FlowerUtils.showLongToast(this, "取消收藏成功！");
    }

    private void addFavorite() {
        isFavorite = true;
        // isFavorite becomes true whatever the database returns, but the icon is updated only when
        // the local add returns true.
        if (FlowerDBService.instance(this).addFavorite(mKnowledgeData.getId(), ProtocolService.FAVORITE_TYPE_KNOWLEDGE, loginUser.getId())) {
            favoriteState(isFavorite);
        }

    }


    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Index of the currently enabled dot; it starts at 0 to match the first dot enabled in
     * initIndicator.
     */
    protected int lastPosition;

    @Override
    public void onPageSelected(int arg0) {
        // Pages exist only after mBannerList is set, so this check guards calls made before then.
        if (mBannerList != null) {
            // The modulo maps the page index into the dot range: with 3 images, page 4 gives dot
            // 1. The new dot is enabled before the previous one is disabled, and lastPosition then
            // moves to it.
            int newPosition = arg0 % mBannerList.size();
            mPointerLayer.getChildAt(newPosition).setEnabled(true);
            mPointerLayer.getChildAt(lastPosition).setEnabled(false);
            lastPosition = newPosition;
        }
    }


}
