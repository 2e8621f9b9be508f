/*
 * Shows the current user's orders in a pull-to-refresh list, loading the server's order list one
 * page at a time and counting twenty orders per page. initData resets paging and calls
 * getOrderList. Each order on a returned page gets its own detail request. When the last detail
 * answer for that page arrives, getOrderByState filters the page by the orderState argument and
 * hands it to the adapter. Pulling down, or an ACTION_DATA_CHANGED broadcast, clears the rows and
 * reloads from page 1, while pulling up asks for the next page. Answers are matched to the current
 * load by comparing list references, so replies to a superseded load are dropped.
 */
package com.miviren.flower.activity.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseFragment;
import com.miviren.flower.adapter.OrderAdapter;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.OrderBean;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.callback.onLoginListener;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Any sender must use this exact action string; each fragment whose view is alive then clears
     * its rows and reloads from page 1.
     */
    public static String ACTION_DATA_CHANGED = "order_data_changed";

    private PullToRefreshListView mPullRefreshListView;
    private ListView mOrderListView;
    private OrderAdapter mAdapter;

    private List<OrderBean> mOrderList;
    private List<OrderBean> mAllOrderList;
    /**
     * Stays -1 until getOrderByState reads the argument; 0 shows every order, and any other value
     * keeps only orders whose state equals it.
     */
    private int orderState = -1;
    /**
     * 1-based number of the last page asked for: pull-up raises it, a failed later page lowers it
     * back, and initData resets it to 1.
     */
    private int page = 1;
    /**
     * Derived anew from each successful list answer; totalPage bounds how far pull-up may load.
     */
    private int totalPage, totalNum;
    // Detail answers still awaited for mOrderList; the page is shown when the last one is in.
    private int pendingDetails;

    @Override
    public void initView() {
        mPullRefreshListView = (PullToRefreshListView) parentView.findViewById(R.id.order_listview);
        mOrderListView = mPullRefreshListView.getRefreshableView();
        // BOTH enables pull-down reloads and pull-up paging, which reach this fragment only after
        // setListener registers it as the refresh listener.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Shows the refreshing header at once; the list request's onFinish hides it again.
        mPullRefreshListView.setRefreshing(true);

        mOrderDataChangeReceiver = new OrderDataChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DATA_CHANGED);
        // The receiver is registered on the activity for as long as this view lives; it is
        // unregistered in onDestroyView.
        getActivity().registerReceiver(mOrderDataChangeReceiver, intentFilter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mOrderDataChangeReceiver);
    }

    /**
     * Scrolls to the selected row, smoothly from API 8 on and by a direct jump before that; any
     * exception is only printed.
     */
    private void setListViewPos() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                mOrderListView.smoothScrollToPosition(mOrderListView.getSelectedItemPosition());
            } else {
                mOrderListView.setSelection(mOrderListView.getSelectedItemPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initData() {
        mAllOrderList = new ArrayList<OrderBean>();
        // Answers to the lists and details asked for before this reload are dropped.
        mOrderList = null;
        // Pull-down and the broadcast both come here, so a reload always restarts at page 1,
        // whatever page was reached.
        page = 1;
        getOrderList();
    }

    @Override
    public void setTitle() {
        super.setTitle();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Requests page number `page` for the user held by the application; the result feeds totals,
     * mOrderList and the detail requests rather than the adapter directly.
     */
    public void getOrderList() {
        LOG.d("请求第" + page + "页数据！！！！！！！！！！！！！！！");
        // initData starts a new mAllOrderList, so a list that comes back after a reload is stale.
        final List<OrderBean> load = mAllOrderList;

        ProtocolService.getInstance(getActivity()).getOrderList(getActivity(),
                page,
                FlowerApplication.getInstance().user.getId(),
                new JsonHttpResponseHandler() {
                    public void onStart() {
                        super.onStart();
                        LOG.d("dennis", "请求我的订单数据！！！！onStart()");
                        mPullRefreshListView.isRefreshing();
                    }

                    ;

                    public void onFinish() {
                        super.onFinish();
                        LOG.d("dennis", "请求我的订单数据！！！！onFinish() {");
                        mPullRefreshListView.onRefreshComplete();
                    }


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // A reload has replaced mAllOrderList since this request was sent, so this
                        // answer belongs to the old load.
                        if (load != mAllOrderList) {
                            return;
                        }
                        // restype 0 carries a list and 1 means no data; other values only get
                        // logged.
                        int restype = response.optInt("restype");
                        String message = response.optString("message");
                        LOG.d("dennis", "我的订单" + response.toString());
                        if (restype == 0) {//服务器访问成功，并且返回数据
                            totalNum = response.optInt("total");
                            // Ceiling division: a total of 45 gives 45 / 20 + 1 = 3 pages, while
                            // 40 gives exactly 2.
                            totalPage = totalNum % 20 == 0 ? totalNum / 20 : totalNum / 20 + 1;
                            LOG.d("我的订单： " + response);
                            mOrderList = JSON.parseArray(response.optJSONArray("list").toString(), OrderBean.class);

                            // An empty page sends no detail requests, so getOrderByState is not
                            // reached and the adapter keeps its rows.
                            if (mOrderList != null && mOrderList.size() > 0) {
                                // Set before any detail request goes out, so every answer counts
                                // down from the full page size.
                                pendingDetails = mOrderList.size();
                                for (int i = 0; i < mOrderList.size(); i++) {
                                    initOrderDetail(i, mOrderList.get(i).getIndentNumber());
                                }
                            }

                        } else if (restype == 1) {//服务器访问成功，没有返回数据
                            // Only the empty-data message on a later page tells the user the end
                            // is reached; an empty page 1 stays silent.
                            if (message.equals("数据为空")) {
                                if (page > 1) {
                                    Toast.makeText(getActivity(), "已是最后一页", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    }

                    ;

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        LOG.d("dennis", "请求我的订单数据失败！！");
                        // Undoes the increment from onPullUpToRefresh, so the next pull-up asks
                        // for the same page again; a failed page 1 leaves page at 1.
                        if (page > 1) {
                            Toast.makeText(getActivity(), "已是最后一页", Toast.LENGTH_SHORT).show();
                            page--;
                        }
                        mPullRefreshListView.onRefreshComplete();
                    }

                    ;
                }, new OnCheckNetCallBack() {
                    @Override
                    public void checkNet(boolean isConnect) {

                    }
                }, new onLoginListener() {
                    @Override
                    public void onLogin(UserInfo user) {

                    }
                });
        LOG.d("dennis", "请求我的订单数据！！！！");
    }

    private OrderDataChangeReceiver mOrderDataChangeReceiver;

    class OrderDataChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver was registered without a handler, so this runs on the main thread; it
            // clears the shown rows before initData fetches page 1 again.
            if (ACTION_DATA_CHANGED.equals(action)) {
                if (mAdapter != null) {
                    mAdapter.clear();
                }
                initData();
            }

        }

    }

    /**
     * Fetches one order's detail and copies its pay mode and time into the order at position i of
     * the list captured below.
     */
    private void initOrderDetail(final int i, String orderNum) {
        // i is the order's position in this list, which a reload or a later page may replace as
        // mOrderList before the answer comes.
        final List<OrderBean> orders = mOrderList;
        ProtocolService.getOrderDetail(getActivity(), orderNum, new JsonHttpResponseHandler() {
            public void onStart() {
                super.onStart();
            }

            ;

            public void onFinish() {
                super.onFinish();
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only the first entry of the detail list is used; a non-zero restype or an empty
                // list leaves the order unchanged but still counts as answered.
                if (response.optInt("restype") == 0) {
                    LOG.d("订单详情数据： " + response.toString());
                    List<OrderBean> detailList = JSON.parseArray(response.optJSONArray("list").toString(), OrderBean.class);
                    if (detailList != null && detailList.size() > 0) {
                        OrderBean orderBean = detailList.get(0);
                        orders.get(i).setPaymode(orderBean.getPaymode());
                        orders.get(i).setDatetime(orderBean.getDatetime());
                    }

                }
                // The list goes to the adapter once every detail request of the current list has
                // been answered, whatever their order, restype or failure.
                if (orders == mOrderList && --pendingDetails == 0) {
                    getOrderByState();
                }

            }

            ;

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LOG.d("请求订单详情失败了！！！");
                if (orders == mOrderList && --pendingDetails == 0) {
                    getOrderByState();
                }
            }

            ;
        }, new OnCheckNetCallBack() {
            @Override
            public void checkNet(boolean isConnect) {

            }
        });
    }

    private void getOrderByState() {
        // Read on every page shown; with no arguments, orderState keeps its earlier value, which
        // is -1 at first.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderState = bundle.getInt("orderState");
        }
        // For example, with orderState 2 and a page whose orders have states 1, 2 and 2, the two
        // state-2 orders are passed on.
        if (orderState != 0) {
            List<OrderBean> pageOrders = new ArrayList<OrderBean>();
            for (int i = 0; i < mOrderList.size(); i++) {
                OrderBean orderBean = mOrderList.get(i);
                if (orderBean != null && orderBean.getState() == orderState) {
                    pageOrders.add(orderBean);
                }
            }
            // mAllOrderList, the adapter's list, collects matches across pages. Only initData
            // starts it over, from page 1.
            if (mAdapter == null) {
                mAllOrderList.addAll(pageOrders);
                mAdapter = new OrderAdapter(getActivity(), mOrderListView, mAllOrderList);
                mOrderListView.setAdapter(mAdapter);
            } else {
                mAdapter.add(pageOrders);
            }
        } else {
            // With state 0 the first adapter is built on that page's mOrderList itself, later
            // pages go through mAdapter.add, and mAllOrderList is not used.
            if (mOrderList != null) {
                if (mAdapter == null) {
                    mAdapter = new OrderAdapter(getActivity(), mOrderListView, mOrderList);
                    mOrderListView.setAdapter(mAdapter);
                } else {
                    mAdapter.add(mOrderList);
                }
            }
        }

    }

    @Override
    public void setListener() {
        mOrderListView.setOnItemClickListener(this);
        // Without this the BOTH mode set in initView would not reach the pull-down and pull-up
        // handlers below.
        mPullRefreshListView.setOnRefreshListener(this);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_order_list, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LOG.d("dennis", "订单列表被点击了！！！" + position);
        //减去下拉刷新头部占用的位置
        OrderBean order = (OrderBean) mAdapter.getItem(position - 1);
        if (order != null) {
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            // Both the indent number and the whole bean are passed, so OrderDetailActivity gets
            // the pay mode and time filled in by initOrderDetail.
            intent.putExtra("orderid", order.getIndentNumber());
            intent.putExtra("order", order);
            startActivity(intent);
        } else {
            LOG.d("dennis", "没有获取到点击项的订单信息！！！" + position);
        }


    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新数据");
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");

        // The adapter object is kept and only emptied, so after initData the new rows reach it
        // through mAdapter.add.
        if (mAdapter != null) {
            mAdapter.clear();
        }
        initData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载数据...");
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
        // For example, with totalPage 3 and page 2 this asks for page 3, and at page 3 it only
        // stops the spinner and shows a toast. Before any successful answer totalPage is 0, so
        // pull-up only shows the toast.
        if (page < totalPage) {
            //如果还有下一页，则请求新数据
            page++;
            getOrderList();
        } else {
            //刷新结束
            mPullRefreshListView.onRefreshComplete();
            Toast.makeText(getActivity(), "已是最后一页", Toast.LENGTH_SHORT).show();
        }

    }
}
