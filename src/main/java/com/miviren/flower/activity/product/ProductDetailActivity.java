/*
 * Shows one product's detail screen. It reads the product id and price type from the launching
 * intent, fetches the detail from the server, and fills in several parts of the screen: a looping
 * picture banner with dots, the name and price labels, a flowerpot list, a web page with the
 * product description, and the comment list. The timer thread, MyTouchListener and mHandler share
 * the isRunning flag, which gates banner auto-scroll. Flowerpots ticked in the list build up in
 * products through checked(); add2Cart writes them to the local cart before the product, and
 * onResume clears them. initData relies on views found in initView, and favorites are read only
 * for a logged-in user.
 */
package com.miviren.flower.activity.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.viewbadger.BadgeView;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseFragmentActivity;
import com.miviren.flower.activity.MainActivity;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.activity.order.OrderPreViewActivity;
import com.miviren.flower.adapter.CommentsAdapter;
import com.miviren.flower.adapter.FlowerpotsAdapter;
import com.miviren.flower.adapter.PicturePlayAdapter;
import com.miviren.flower.bean.CommentBean;
import com.miviren.flower.bean.Flowerpot;
import com.miviren.flower.bean.OrderProductBean;
import com.miviren.flower.bean.Product;
import com.miviren.flower.bean.ProductDetail;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.callback.onCheckedListener;
import com.miviren.flower.callback.onLoginListener;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.view.FlowerListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class ProductDetailActivity extends BaseFragmentActivity implements
        ViewPager.OnPageChangeListener, onCheckedListener {
    /**
     * Its item index runs far past the picture count; onPageSelected maps an item to a dot with
     * index modulo the number of pictures.
     */
    private ViewPager mImagePager;                                 //显示轮播图的viewer
    private ImageView mDetailFavBtn;                               //收藏按扭
    private TextView mProductName;
    private ListView mFlowerpotsListView;
    private TextView mMemberPrice;
    /**
     * Optional "pricetype" extra; when it equals "3", initDetail labels the same member price as a
     * special price instead.
     */
    private String pricetype;
    private TextView mMarketPrice;
    /**
     * Comes from the "pid" extra; when it is null or empty, initData loads nothing else.
     */
    private String mProductId;
    private WebView mWebView;
    private WebSettings mSettings;
    private WebChromeClient mChromClient;
    private MyWebClient mWebClient;
    private LinearLayout mCartLayer;
    /**
     * Created on the first cartCountShow call and anchored to the cart button; add2Cart and
     * cartClean write to it assuming it already exists.
     */
    private BadgeView mCartCount;
    private RelativeLayout mCartOperationLayer;
    private TextView mBuyCountTxt;
    private Product mProduct;
    /**
     * Set only by a detail response whose restype is 0; add2Cart does nothing while it is null.
     */
    private ProductDetail mProductDetail;
    /**
     * Picture URLs of the current product; null until a detail binds and again after onNewIntent,
     * which is why the handler, initIndicator and onPageSelected all check it.
     */
    private ArrayList<String> mFlowerPics;
    private ArrayList<Flowerpot> mFlowerpotList;
    private boolean isRunning = false;                             //轮播图线程运行标记，用于控制轮播图的无限循环
    private PicturePlayAdapter mBannerAdapter;                     //轮播图数据适配器
    private FlowerpotsAdapter mFlowerpotAdapter;                   //花盆列表适配器
    /**
     * Index of the dot that is currently enabled; onPageSelected disables it before lighting the
     * next one.
     */
    private int lastPosition;                                      //轮播图跳转记录
    /**
     * Starting item for the pager; initIndicator lights dot initPositon % size, for example 50000
     * % 3 = 2 with three pictures and 50000 % 4 = 0 with four.
     */
    private static final int initPositon = 50000;                  //图片滚动的初始位置
    private static final int pageSize = 2;
    private TextView mFlowerPotTitleLayer;                         //点击收缩花盆数据
    private boolean isFavorited;                                   //是否收藏的标记
    private Button mAddShoppingCart;                               //加入购物车

    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 动画图片宽度

    /**
     * Starts at 0, is set to OPERATION_UN_EXPAND in initView, and is then flipped between the two
     * states by cartOperation.
     */
    private int OPERATION_STATE = 0;                               //购物车操作状态
    private int OPERATION_UN_EXPAND = 1;                           //购物车未展开状态
    private int OPERATION_EXPAND = 2;                              //购物车展开状态

    private ImageView mFavoriteBtn;                                //收藏键
    /**
     * Decides whether a click on the favorite button adds or removes the favorite; initFavorite
     * loads it from the local database and addFavorite/delFavorite update it.
     */
    private boolean favorite;                                      //是否收藏标记

    /**
     * Re-read from mBuyCountTxt on every plus or minus click; add2Cart and orderTranslate use it
     * as the product quantity.
     */
    private int buyCount = 1;                                      //购买商品的数量
    private Button mBuyPlusBtn;                                    //购买计数加法键
    private Button mBuyMinBtn;                                     //购买计数减法键
    private ImageView mShoppingCartBtn;                            //跳转到购物车按钮
    private List<CommentBean> mCommentsList;                       //底部需要显示的评论数据
    private ImageView imageView;
    private int unSelectedColor;// 未选中字体的颜色值
    private int selectedColor;

    /**
     * Hidden by initFlowerpot when the product has no flowerpots.
     */
    private RelativeLayout mFlowerpotLayer;

    /**
     * Comment area shown in place of the web view when the comments tab is selected.
     */
    private View commentsFragment;
    private FlowerListView mCommentsListView;
    private CheckBox mCommentsTab;
    private CheckBox mIntroduceTab;
    private CommentsAdapter mAdapter;

    /**
     * 初始化界面
     */
    @Override
    public void initView() {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_product_detail);
        mImagePager = (ViewPager) findViewById(R.id.detail_thumb_pager);
        mPointLayer = (LinearLayout) findViewById(R.id.detail_point_group);
        commentsFragment = findViewById(R.id.commentsFragment);
        mProductName = (TextView) findViewById(R.id.detail_name);
        mMemberPrice = (TextView) findViewById(R.id.detail_member_price);
        mMarketPrice = (TextView) findViewById(R.id.detail_market_price);
        mFlowerpotsListView = (ListView) findViewById(R.id.flowerpot_listview);
        mFlowerpotLayer = (RelativeLayout) findViewById(R.id.detail_flowerpot_layer);
        mFavoriteBtn = (ImageView) findViewById(R.id.detail_favorite_btn);
        mShoppingCartBtn = (ImageView) findViewById(R.id.detail_shopping_cart);
        mFlowerPotTitleLayer = (TextView) findViewById(R.id.detail_flowerpot_layer_title);
        // The cart operation layer starts collapsed, so the first cartOperation call expands it.
        OPERATION_STATE = OPERATION_UN_EXPAND;
        mAddShoppingCart = (Button) findViewById(R.id.add_shopping_cart);
        // Same view id as mFavoriteBtn, so both fields refer to one view; the click listener goes
        // on this one and favoriteState changes the image through the other.
        mDetailFavBtn = (ImageView) findViewById(R.id.detail_favorite_btn);
        mBuyPlusBtn = (Button) findViewById(R.id.detail_buy_plus_btn);
        mBuyMinBtn = (Button) findViewById(R.id.detail_buy_min_btn);
        mBuyCountTxt = (TextView) findViewById(R.id.detail_buy_count);
        mWebView = (WebView) findViewById(R.id.product_detail_web);
        mCommentsListView = (FlowerListView) findViewById(R.id.fragment_comments_listview);
        // loading, tv_message and progress form the status area of the comment list.
        loading = findViewById(R.id.loading);
        tv_message = (TextView) findViewById(R.id.tv_message);
        progress = findViewById(R.id.progressbar);
        tv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the failure text set in getCommendList's onFailure makes the message a
                // retry button; tapping "加载中...", "暂无评价" or "请连接网络" does nothing.
                if (tv_message.getText().toString().equals("加载失败，点击重新加载")) {
                    // Reload re-runs the whole load: it re-reads the intent, refreshes favorite
                    // and badge, and re-requests the detail, which in turn requests comments
                    // again.
                    initData();
                }
            }
        });

        // The comment area starts in its loading state, with the list hidden until comments
        // arrive.
        tv_message.setText("加载中...");
        progress.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        mCommentsListView.setVisibility(View.GONE);
        // The web view is configured here, before initDetail loads anything into it.
        initWebView();
        InitTextView();
        // The auto-scroll timer starts 4 seconds after the view is built. While isRunning is true,
        // it posts one message every 3 seconds, until the screen is destroyed. Only mHandler
        // changes the pager, because views must not be touched from the timer thread.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isRunning) {
                    mHandler.sendEmptyMessage(0);
                }
            }

        }, 4000, 3000);
    }

    private Timer mTimer;

    @Override
    protected void onDestroy() {
        // Stops the timer thread so no more scroll messages are posted once the screen is gone.
        mTimer.cancel();
        super.onDestroy();
    }

    private void initWebView() {
        // JavaScript is needed for the javascript: image-resizing script that initDetail and
        // onPageFinished load.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Wide viewport together with overview mode opens the page zoomed out to fit the screen
        // width, while zoom stays available.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebClient = new MyWebClient();
        // With MyWebClient set, links open inside this WebView rather than being handed to another
        // app.
        mWebView.setWebViewClient(mWebClient);
    }

    /**
     * Blocks the calling thread for time milliseconds; an interruption is printed and swallowed.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cartCountShow() {
        // The badge is built once and then reused; later calls only update its text and
        // visibility.
        if (mCartCount == null) {
            mCartCount = new BadgeView(this, mShoppingCartBtn);
            mCartCount.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        }
        // The count comes from the local cart table, so the badge shows what is stored, not the
        // items ticked on this screen.
        int count = FlowerDBService.instance(this).queryCount();
        // A count of 0 hides the badge instead of showing "0".
        if (count > 0) {
            mCartCount.setText(String.valueOf(count));
            mCartCount.show();
        } else
            mCartCount.hide();
    }

    /**
     *设置商品详情和评论的textview的状态
     */
    private void InitTextView() {
        // Two CheckBoxes act as tab headers; the introduce tab is selected first, so the web view
        // is visible and the comments are hidden at start.
        mIntroduceTab = (CheckBox) findViewById(R.id.detail_tab_introduce);
        mCommentsTab = (CheckBox) findViewById(R.id.detail_tab_comments);
        introduceSelected();
        mIntroduceTab.setText("商品详情");
        mCommentsTab.setText("评价");
        // The index passed to MyOnClickListener picks the tab: 0 for the description, 1 for the
        // comments.
        mIntroduceTab.setOnClickListener(new MyOnClickListener(0));
        mCommentsTab.setOnClickListener(new MyOnClickListener(1));
    }

    /**
     * 商品详情被点击，选中状态设置
     */
    private void introduceSelected() {
        // The selected tab is drawn in green and the other in grey; checked flags and view
        // visibility are switched at the same time so the tabs always match the content shown.
        mIntroduceTab.setTextColor(Color.parseColor("#33a669"));
        mCommentsTab.setTextColor(Color.parseColor("#999999"));
        mIntroduceTab.setChecked(true);
        mCommentsTab.setChecked(false);
        mWebView.setVisibility(View.VISIBLE);
        commentsFragment.setVisibility(View.GONE);
    }

    /**
     * 评论栏被点击，选中状态设置
     */
    private void commentsSelected() {
        // Mirror of introduceSelected: the comment area replaces the web view.
        mIntroduceTab.setTextColor(Color.parseColor("#999999"));
        mCommentsTab.setTextColor(Color.parseColor("#33a669"));
        mCommentsTab.setChecked(true);
        mIntroduceTab.setChecked(false);
        mWebView.setVisibility(View.GONE);
        commentsFragment.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Another product in this screen: its pictures, dots and pots are built afresh when its
        // detail comes. Until then the old pager neither turns nor lights dots.
        setIntent(intent);
        // With the adapters null, bindViewPager and initFlowerpot build new ones for the next
        // product instead of keeping the old lists.
        mFlowerPics = null;
        mBannerAdapter = null;
        mFlowerpotAdapter = null;
        // The dots are removed because onPageSelected indexes them by picture index, so their
        // count has to match the new product's pictures.
        mPointLayer.removeAllViews();
        initData();
    }

    /**
     * 初始化数据，获取产品id和详情
     */
    @Override
    public void initData() {
        // getProduct must run first, since everything after it depends on mProductId.
        getProduct();
        if (!TextUtils.isEmpty(mProductId)) {
            // Favorites are read only when isLogin() returns non-null, because initFavorite looks
            // them up by loginUser's id.
            if (isLogin() != null) {
                initFavorite();
            }
            // The badge is refreshed before the detail request, so it shows even if the request
            // fails.
            cartCountShow();
            getProductDetail();
        }
    }

    /**
     * 获取商品详情数据
     */
    private void getProductDetail() {
        // On success the whole response is parsed into ProductDetail and bound; a null response or
        // a non-zero restype is ignored, and a failure is only logged, so the screen keeps its
        // earlier content.
        ProtocolService.getInstance(this).getProductDetail(this,
                mProductId, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // A restype of 0 is the success mark checked by every request on this
                        // screen.
                        if (response == null || response.optInt("restype") != 0)
                            return;
                        mProductDetail = JSON.parseObject(response.toString(),
                                ProductDetail.class);
                        if (mProductDetail != null) bindData();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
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
     * 轮播图片适配器
     */
    private void bindViewPager() {
        // The dots and the banner adapter are built only on a product's first bind. Later binds
        // just resume auto-scroll.
        if (mBannerAdapter == null) {
            initIndicator();
            setBannerAdapter();
        }
        // Setting isRunning lets the timer's messages turn the pager; MyTouchListener clears it
        // during a touch.
        isRunning = true;
    }

    /**
     * 初始化轮播图滚动指示器
     */
    private void initIndicator() {
        // Adds one dot per picture, 20 px apart. Only the dot of the picture at initPositon starts
        // enabled, marking the current picture.
        if (mFlowerPics == null) return;
        // This is the same index that pager item initPositon maps to, so the lit dot matches the
        // first picture shown.
        lastPosition = initPositon % mFlowerPics.size();
        for (int i = 0; i < (mFlowerPics.size()); i++) {
            ImageView point = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each dot gets a 20 px right margin, which spaces the dots apart.
            params.rightMargin = 20;
            point.setLayoutParams(params);
            point.setBackgroundResource(R.drawable.point_bg);
            point.setEnabled(i == lastPosition);
            mPointLayer.addView(point);
        }
    }

    /**
     * 设置轮播图适配器
     */
    private void setBannerAdapter() {
        // With no pictures the pager is hidden and no adapter is built.
        if (mFlowerPics != null && !mFlowerPics.isEmpty()) {
            if (mBannerAdapter == null) {
                mBannerAdapter = new PicturePlayAdapter(this, mFlowerPics);
                mImagePager.setAdapter(mBannerAdapter);
                // The pager starts at initPositon, the same item initIndicator used to choose the
                // first lit dot.
                mImagePager.setCurrentItem(initPositon);
                mImagePager.setOnPageChangeListener(this);
                // Touch listener and page listener are attached here as well as in setListener, so
                // a new adapter also gets both.
                mImagePager.setOnTouchListener(new MyTouchListener());
            } else {
                LOG.d("首页轮播数据又刷新了？");
            }
            mImagePager.setVisibility(View.VISIBLE);
        } else {
            mImagePager.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定数据，显示数据
     */
    private void bindData() {
        // A field missing from the response leaves the previous value in place.
        if (mProductDetail.getCommodityimgs() != null) {
            mFlowerPics = (ArrayList<String>) mProductDetail.getCommodityimgs();
        }
        if (mProductDetail.getFlowerpotinfo() != null) {
            mFlowerpotList = mProductDetail.getFlowerpotinfo();
        }
        // The first picture becomes the product's image URL, which add2Cart and orderTranslate
        // pass on as the cart or order image.
        if (mFlowerPics != null && !mFlowerPics.isEmpty())
            mProductDetail.setImageurl(mProductDetail.getCommodityimgs().get(0));

        if (mProductDetail != null) {
            if (mProductDetail.getName() != null) {
                titleText.setText(mProductDetail.getName());
            }
        }
        // Banner first, then flowerpots, then text, web page and comments; initDetail also starts
        // the comment request.
        bindViewPager();
        initFlowerpot();
        initDetail();
    }

    /**
     * 初始化是否添加收藏
     */
    private void initFavorite() {
        // The local database is queried by product id, favorite type and user id; both branches
        // pass the query result to favoriteState, so the button always follows the database.
        if (!TextUtils.isEmpty(mProductId)) {
            favorite = FlowerDBService.instance(this).queryFavorite(
                    mProductId, ProtocolService.FAVORITE_TYPE_PRODUCT, loginUser.getId());
            if (favorite) {
                favoriteState(favorite);
            } else {
                favoriteState(favorite);
            }
        }
    }

    /***
     * 设置商品的收藏链接样式
     * @param state 商品收藏状态
     */
    private void favoriteState(boolean state) {
        // The selected flag and the image are always changed together, so the button's state and
        // picture stay in step.
        if (state) {
            mFavoriteBtn.setSelected(true);
            mFavoriteBtn.setImageResource(R.drawable.favorite_y);
            LOG.d("商品初始化查询已经收藏！！！！！！！！！");
        } else {
            mFavoriteBtn.setSelected(false);
            mFavoriteBtn.setImageResource(R.drawable.favorite_n);
            LOG.d("商品初始化查询未收藏！！！！！！！！！");
        }
    }

    /**
     * 初始化数据
     */
    private void initDetail() {
        titleText.setText(mProductDetail.getName());
        mProductName.setText(mProductDetail.getName());
        // A whole-number price loses its trailing ".0": 128.0 becomes "128", while 128.5 stays
        // "128.5".
        String vipprice = String.valueOf(mProductDetail.getVipprice());
        if (vipprice.endsWith(".0"))
            vipprice = vipprice.substring(0, vipprice.length() - 2);
        mMemberPrice.setText("【会员价】￥" + vipprice);
        // Price type "3" only changes the label to 【特价】; the number shown is still the member
        // price.
        if (pricetype != null) {
            if (pricetype.equals("3")) {
                mMemberPrice.setText("【特价】￥" + vipprice);
            }
        }
        // The market price is trimmed the same way, for example 199.0 becomes "199".
        String marketprice = mProductDetail.getMarketprice().toString();
        if (marketprice.endsWith(".0"))
            marketprice = marketprice.substring(0, marketprice.length() - 2);
        mMarketPrice.setText("￥" + marketprice);
        // The market price is drawn struck through, next to the member price.
        mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // Script that sets every img in the page to full width with height scaled to match; it acts
        // on the page only once it has loaded (onPageFinished). It ends in void(0), since a
        // javascript: URL whose result is a string replaces the page with that string.
        mWebView.loadUrl("javascript:var imgs = document.getElementsByTagName('img');for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}void(0);");
        // The description page URL is PRODUCT_DETAIL_INTRODUCE followed by the product id.
        mWebView.loadUrl(ProtocolService.PRODUCT_DETAIL_INTRODUCE
                + mProductDetail.getId());
        // Comments are requested on every detail bind, so a reload also refreshes them.
        getCommendList(mProductDetail.getId());
    }

    /**
     * 获取当前商品的评论信息列表
     * @param productId 商品id
     */
    public void getCommendList(String productId) {
        // The outcome sets the comment area: restype 0 goes to setAdapter; any other answer shows
        // "暂无评价"; a failed request shows the retry text; no network shows "请连接网络".
        ProtocolService.getInstance(this).getCommendList(this,
                productId, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null && response.optInt("restype") == 0) {
                            // The "list" array, or an empty one when the answer has none, is handed to
                            // setAdapter, which shows "暂无评价" when it parses to null or empty.
                            mCommentsList = JSON.parseArray(response.optString("list", "[]"), CommentBean.class);
                            setAdapter();
                        } else {
                            // In every error state the list is hidden and the status area stays
                            // visible with its spinner off, so only the message is shown.
                            mCommentsListView.setVisibility(View.GONE);
                            tv_message.setText("暂无评价");
                            progress.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        mCommentsListView.setVisibility(View.GONE);
                        tv_message.setText("加载失败，点击重新加载");
                        progress.setVisibility(View.GONE);
                        loading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failure with a plain-text body is sent to the JSON overload, so both
                        // kinds of failure show the same retry state.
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

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }
                }, new OnCheckNetCallBack() {
                    @Override
                    public void checkNet(boolean isConnect) {
                        if (!isConnect) {
                            mCommentsListView.setVisibility(View.GONE);
                            tv_message.setText("请连接网络");
                            progress.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private View loading;
    private TextView tv_message;
    private View progress;
    private LinearLayout mPointLayer;

    /**
     * 设置适配器
     * 当商品没有评论信息列表时，显示“暂无评价”
     */
    public void setAdapter() {
        // A new adapter is built on each call; with comments the list replaces the status area,
        // without them "暂无评价" is shown.
        if (mCommentsList != null && mCommentsList.size() > 0) {
            mAdapter = new CommentsAdapter(this, mCommentsList, LayoutInflater.from(this));
            mCommentsListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            mCommentsListView.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } else {
            mCommentsListView.setVisibility(View.GONE);
            tv_message.setText("暂无评价");
            progress.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化花盆数据
     */
    private void initFlowerpot() {
        // The adapter is built once per product and given this activity as its listener, so
        // ticking a pot reaches checked().
        if (mFlowerpotList != null && !mFlowerpotList.isEmpty()) {
            mFlowerpotLayer.setVisibility(View.VISIBLE);
            if (mFlowerpotAdapter == null) {
                mFlowerpotAdapter = new FlowerpotsAdapter(this, mFlowerpotList);
                mFlowerpotAdapter.setListener(this);
            }
            mFlowerpotsListView.setAdapter(mFlowerpotAdapter);
            // Runs after setAdapter, since the height is taken from the adapter's rows.
            FlowerUtils.setListViewHeightBasedOnChildren(mFlowerpotsListView);
        } else {
            mFlowerpotLayer.setVisibility(View.GONE);
            LOG.d("jordan", "这个商品没有花盆数据！！！！！！！！！");
        }
    }

    private void initBanner() {
        initIndicator();
    }

    /**
     * 获取商品id
     */
    private void getProduct() {
        // The launching intent must carry extras, or getExtras() returns null here; a missing
        // "pid" leaves mProductId null, and then initData stops.
        Intent intent = this.getIntent();
        mProductId = intent.getExtras().getString("pid");
        pricetype = intent.getExtras().getString("pricetype");
        LOG.d("获取到的商品id为：" + mProductId);
    }

    /**
     * 设置单击事件
     */
    @Override
    public void setListener() {
        // The activity itself listens for clicks on these views, and click(View) handles each one
        // by id.
        titleLeftBtn.setOnClickListener(this);
        mImagePager.setOnPageChangeListener(this);
        mAddShoppingCart.setOnClickListener(this);
        mDetailFavBtn.setOnClickListener(this);
        mBuyPlusBtn.setOnClickListener(this);
        mBuyMinBtn.setOnClickListener(this);
        mShoppingCartBtn.setOnClickListener(this);
        mFlowerPotTitleLayer.setOnClickListener(this);
        // Touching the banner pauses auto-scroll through MyTouchListener.
        mImagePager.setOnTouchListener(new MyTouchListener());
    }

    /**
     * 点击事件处理
     */
    @Override
    public void click(View v) {
        switch (v.getId()) {
            case R.id.detail_favorite_btn://点击收藏
                // Favoriting needs a logged-in user; otherwise the login screen opens and nothing
                // is changed.
                if (isLogin() != null) {
                    favorite();
                } else {
                    startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class));
                }
                break;
            case R.id.detail_shopping_cart://点击到购物车界面
                MainActivity.actionMainActivity(this, 3);
                break;
            case R.id.add_shopping_cart://加入购物车
                add2Cart();
                break;
            case R.id.detail_buy_plus_btn://购物车添加键
                // The count is re-read from the text on each click and has no upper limit: "1"
                // becomes 2.
                buyCount = Integer.parseInt(mBuyCountTxt.getText().toString().trim());
                buyCount++;
                mBuyCountTxt.setText(buyCount + "");
                break;
            case R.id.detail_buy_min_btn://购物车删减键
                buyCount = Integer.parseInt(mBuyCountTxt.getText().toString().trim());
                // The minus button stops at 1, so "1" stays 1.
                if (buyCount > 1) {
                    buyCount--;
                    mBuyCountTxt.setText(buyCount + "");
                }
                break;
            case R.id.detail_flowerpot_layer_title://点击花盆收缩
                Drawable open = getResources().getDrawable(R.drawable.arrows_down);
                // setCompoundDrawables uses each drawable's bounds, so the bounds are set to the
                // drawable's own size first.
                open.setBounds(0, 0, open.getMinimumWidth(), open.getMinimumHeight());
                Drawable close = getResources().getDrawable(R.drawable.arrows_up);
                close.setBounds(0, 0, close.getMinimumWidth(), close.getMinimumHeight());
                // The down arrow is shown when the pot list is collapsed and the up arrow when it
                // is expanded.
                if (mFlowerpotsListView.getVisibility() == View.VISIBLE) {
                    mFlowerpotsListView.setVisibility(View.GONE);
                    mFlowerPotTitleLayer.setCompoundDrawables(null, null, open, null);
                } else {
                    mFlowerpotsListView.setVisibility(View.VISIBLE);
                    mFlowerPotTitleLayer.setCompoundDrawables(null, null, close, null);
                }
                break;
        }
    }

    /**
     * 购物车结算操作
     */
    private void balance() {
        // The count is read before the operation layer is toggled; the order preview opens in cart
        // mode only when the cart holds something, otherwise a toast asks the user to add items.
        int count = FlowerDBService.instance(this).queryCount();
        cartOperation();
        if (count > 0) {
            Intent intent = new Intent(this, OrderPreViewActivity.class);
            intent.putExtra("type", OrderPreViewActivity.ORDER_TYPE_CART);
            startActivity(intent);
        } else {
            FlowerUtils.showLongToast(this, "购物车中没有商品，请将预结算商品添加到购物车！");
        }
    }

    /**
     * 清空购物车
     */
    private void cartClean() {
        int count = FlowerDBService.instance(this).queryCount();
        cartOperation();
        if (count > 0) {
            // Empties the whole cart table; only when that succeeds is the badge blanked and
            // toggled.
            boolean cartClean = FlowerDBService.instance(this).cleanTable(
                    FlowerDBService.CART_TABLE);
            if (cartClean) {
                mCartCount.setText("");
                mCartCount.toggle();
            }
            // Pot checks are cleared too, so the list does not show pots from a cart that no
            // longer exists.
            if (mFlowerpotAdapter != null) mFlowerpotAdapter.unCheck();
        } else {
            FlowerUtils.showLongToast(this, "购物车中没有商品，请将预结算商品添加到购物车！");
        }
    }

    /**
     * 商品详情点击购物车操作，切换操作层的展开状态
     */
    private void cartOperation() {
        // Flips between the expanded and collapsed states; any other value, such as the 0 held
        // before initView runs, leaves the layer as it is.
        if (OPERATION_STATE == OPERATION_EXPAND) {
            OPERATION_STATE = OPERATION_UN_EXPAND;
            mCartOperationLayer.setVisibility(View.GONE);
        } else if (OPERATION_STATE == OPERATION_UN_EXPAND) {
            OPERATION_STATE = OPERATION_EXPAND;
            mCartOperationLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加到购物车
     */
    private void add2Cart() {
        if (mProductDetail != null) {
            // The quantity is also written into the detail; the bean uses type 1, as
            // orderTranslate does for products, while pots use 2.
            mProductDetail.setQuantity(buyCount);
            OrderProductBean productBean = new OrderProductBean(1, mProductDetail.getId(), mProductDetail.getName(),
                    mProductDetail.getImageurl(), mProductDetail.getVipprice(),
                    buyCount, integralOf(mProductDetail), mProductDetail.getImageurl());
            // Flowerpots collected in products through checked() are written to the cart before
            // the product itself, each tied to it.
            if (products != null && products.size() != 0) {
                for (int i = 0; i < products.size(); i++) {
                    FlowerDBService.instance(this).addPot2Cart(products.get(i), mProductDetail.getId());
                }
            }
            boolean add2Cart = FlowerDBService.instance(this).add2Cart(productBean);
            if (add2Cart) {
                // The badge is set from a fresh count of the cart table; when that count is 0 the
                // badge is still shown, but with empty text.
                int num = FlowerDBService.instance(this).queryCount();
                if (num > 0) {
                    mCartCount.setText(String.valueOf(num));
                    mCartCount.show();
                } else {
                    mCartCount.setText("");
                    mCartCount.show();
                }
                FlowerUtils.showLongToast(this, "添加购物车成功！");
                // After the product is stored, checkPot may also add the first flowerpot if it is
                // selected.
                checkPot();
            }
            LOG.d("jordan", "购物车数据插入结果：" + add2Cart);
        }
    }

    /**
     * 检测是否添加花盆到购物车
     */
    private void checkPot() {
        if (mFlowerpotAdapter != null) {
            // Only item 0 of the pot adapter is examined; a selected pot is stored with quantity 1
            // and tied to the current product id.
            Flowerpot pot = (Flowerpot) mFlowerpotAdapter.getItem(0);
            if (pot != null && pot.isSelect()) {
                OrderProductBean product = new OrderProductBean(2, pot.getPotid(), pot.getName(),
                        pot.getPoturl(), pot.getPotprice(), 1, pot.getIntegral(), pot.getPoturl());
                FlowerDBService.instance(ctx).addPot2Cart(product, mProductDetail.getId());
                LOG.d("购物车中添加花盆成功！！！！！------------------------------");
            }
        }
    }

    /**
     * 收藏操作
     */
    private void favorite() {
        // Chooses the server call from the local flag: a favorited product is removed, any other
        // is added.
        if (favorite) {
            cancelFavorite();
        } else {
            submitFavorite();
        }

    }

    /**
     * 执行添加收藏操作
     */
    private void submitFavorite() {
        // Asks the server to add the product as a favorite; the login callback does nothing here.
        ProtocolService.getInstance(this).favoriteOperation(this,
                ProtocolService.FAVORITE_OPERATION_ADD, mProductId, ProtocolService.FAVORITE_TYPE_PRODUCT,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LOG.d("jordan", "添加收藏！！！！！");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LOG.d("添加收藏成功！！！！" + response);
                        // The local favorite is written only when the server returned a JSON body
                        // with restype 0.
                        if (response != null && response.optInt("restype") == 0)
                            addFavorite();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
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
     * 执行删除收藏操作
     */
    private void cancelFavorite() {
        // Asks the server to remove the favorite; on restype 0 the local record is deleted, and
        // the login callback hands a user to mApp.login.
        ProtocolService.getInstance(this).favoriteOperation(this,
                ProtocolService.FAVORITE_OPERATION_DEL, mProductId, ProtocolService.FAVORITE_TYPE_PRODUCT,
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
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LOG.d("删除收藏成功了哦！！！！！！！！！！！" + response);
                        if (response == null || response.optInt("restype") != 0)
                            return;
                        favorite = false;
                        delFavorite();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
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

    /**
     * 删除本地收藏
     */
    private void delFavorite() {
        // The flag is cleared even if the local delete fails, but the button and toast change only
        // when the database call returns true.
        favorite = false;
        if (FlowerDBService.instance(this).delFavorite(mProductId,
                ProtocolService.FAVORITE_TYPE_PRODUCT, loginUser.getId())) {
            favoriteState(favorite);
            FlowerUtils.showLongToast(this, "取消收藏成功 ");
        }
    }

    /**
     * 添加本地收藏
     */
    private void addFavorite() {
        // The flag is set first; the button and toast change only when the local insert succeeds.
        favorite = true;
        if (FlowerDBService.instance(this).addFavorite(mProductId,
                ProtocolService.FAVORITE_TYPE_PRODUCT, loginUser.getId())) {
            favoriteState(favorite);
            FlowerUtils.showLongToast(this, "添加收藏成功！ ");
        }
    }

    /**
     * Holds the pots ticked in the list, and briefly the product during orderPreview; onResume and
     * orderPreview clear it.
     */
    private ArrayList<OrderProductBean> products = new ArrayList<OrderProductBean>();

    /**
     * 立即购买插入订单数据
     */
    private void orderPreview() {
        // The product is added after any ticked pots, so the preview receives the product together
        // with those pots in buy mode.
        Intent intent = new Intent(this, OrderPreViewActivity.class);
        OrderProductBean product = orderTranslate(mProductDetail, null);
        products.add(product);
        intent.putExtra("product", products);
        intent.putExtra("type", OrderPreViewActivity.ORDER_TYPE_BUY);
        startActivity(intent);
        // The list is emptied once the activity is started, so the pots ticked earlier are dropped
        // as well.
        products.clear();
    }

    /** The product's points, sent by the server as a whole-number string; 0 when absent. */
    private int integralOf(ProductDetail productDetail) {
        String integral = productDetail.getIntegral();
        // For example " 12 " gives 12, while null or "" gives 0; text that is not a whole number
        // makes parseInt throw NumberFormatException.
        return TextUtils.isEmpty(integral) ? 0 : Integer.parseInt(integral.trim());
    }

    /**
     * 转换数据
     * @param productDetail 商品详情对象
     * @param flowerpot 花盆对象
     * @return 从商品和花盆中取数据，赋值给OrderProductBean类
     */
    private OrderProductBean orderTranslate(ProductDetail productDetail,
                                            Flowerpot flowerpot) {
        // A non-null product wins over a pot. The product gets type 1 and quantity buyCount, a pot
        // gets type 2 and quantity 1, and both null gives null. The image URL is passed twice in
        // either case.
        return productDetail != null ? new OrderProductBean(1, productDetail.getId(),
                productDetail.getName(), productDetail.getImageurl(),
                productDetail.getVipprice(), buyCount,
                integralOf(productDetail), productDetail.getImageurl())
                : flowerpot != null ? new OrderProductBean(2, flowerpot.getPotid(),
                flowerpot.getName(), flowerpot.getPoturl(),
                flowerpot.getPotprice(), 1, flowerpot.getIntegral(),
                flowerpot.getPoturl()) : null;
    }

    @Override
    public void initTitle() {
        // The title bar shows the back arrow and title and hides the right-hand button; bindData
        // and initDetail fill in the title text.
        titleLeftBtn.setVisibility(View.VISIBLE);
        titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
        titleText.setVisibility(View.VISIBLE);
        titleRightBtn.setVisibility(View.GONE);
    }

    @Override
    public void setTitle() {
        // The title bar is this layout's detail_title view, set before the base setTitle runs.
        titleLayer = (RelativeLayout) findViewById(R.id.detail_title);
        super.setTitle();
    }

    /**
     * Created on the main thread, so its messages run there and can safely move the pager.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // isRunning is checked again because a touch may have paused scrolling after the
            // message was posted; with one picture or none the pager never moves, and otherwise
            // the item goes up by one, for example from 50000 to 50001.
            if (isRunning && mFlowerPics != null && mFlowerPics.size() > 1)
                mImagePager.setCurrentItem(mImagePager.getCurrentItem() + 1);//这是实现滚动的方法
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mFlowerPics != null) {
            // Maps the pager item to the index of its dot. For example, with 3 pictures, item
            // 50003 maps to dot 2. The previous dot is disabled before the new one is enabled, so
            // re-selecting the same index leaves it lit.
            position = position % (mFlowerPics.size());
            mPointLayer.getChildAt(lastPosition).setEnabled(false);
            mPointLayer.getChildAt(position).setEnabled(true);
            // lastPosition starts at the dot that initIndicator enables first.
            lastPosition = position;
        }
    }

    /**
     * 监听轮播图的触摸，按下或滑动时暂停自动滚动
     */
    class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down and move pause auto-scroll; up, cancel and any other action resume it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    isRunning = false;
                    break;
                default:
                    isRunning = true;
                    break;
            }
            // Returning false leaves the event to the pager, so swiping still works.
            return false;
        }
    }

    /**
     * 头标点击监听
     */
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * 0 selects the description tab and 1 the comments tab; any other value does nothing.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            switch (index) {
                case 0:
                    introduceSelected();
                    break;
                case 1:
                    commentsSelected();
                    break;
            }
        }

    }

    /**
     * 页卡切换监听
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Computed once, when the listener is built, from offset and bmpW, which both start at 0.
         */
        int one = offset * 2 + bmpW;// 页卡之间的偏移量

        @Override
        public void onPageScrollStateChanged(int index) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // The page index is stored in currIndex and then used to select the matching tab.
            currIndex = index;
            switch (index) {
                case 0:
                    introduceSelected();
                    break;
                case 1:
                    commentsSelected();
                    break;
            }
        }
    }

    /**
     * 加载网页处理类
     */
    private class MyWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same view, and returning true tells the WebView the
            // load has been handled.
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
            view.loadUrl("javascript:var imgs = document.getElementsByTagName('img');for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}void(0);");
        }

    }

    /**
     *加载进度处理类
     */
    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Only calls the default behaviour; no progress is shown.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 在onResume方法中显示购物车中的商品数量
     * 并重置花盆的勾选状态
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge when returning to this screen and clears every flowerpot check,
        // with the pots they had collected.
        cartCountShow();
        // Pot checks and collected pots are cleared together, so products matches what the
        // unticked list shows.
        if (mFlowerpotAdapter != null) mFlowerpotAdapter.unCheck();
        products.clear();
    }

    /**
     * 当勾选花盆列表的的时候，添加勾选的商品到集合，并显示购物车中的商品数量，反之移除
     * @param operation 1为勾选，2为取消勾选
     * @param flowerpot 花盆对象
     */
    @Override
    public void checked(int operation, Flowerpot flowerpot) {
        // Operation 1 adds the converted pot and 2 removes it; List.remove goes by equals, so
        // removal depends on how OrderProductBean compares a freshly converted pot.
        switch (operation) {
            case 1:
                products.add(orderTranslate(null, flowerpot));
                break;
            case 2:
                products.remove(orderTranslate(null, flowerpot));
                break;
        }
        // The badge is refreshed from the database, which checked() itself does not write to.
        cartCountShow();
    }

    /**
     * Product checks from the listener are ignored on this screen.
     */
    @Override
    public void checkedProduct(int operation, OrderProductBean product) {

    }
}
