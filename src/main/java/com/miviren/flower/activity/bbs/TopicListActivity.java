package com.miviren.flower.activity.bbs;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.adapter.TopicListAdapter;
import com.miviren.flower.bean.TopicBean;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 养花社区 (community tab). Pages through the topics; pulling down reloads page 1 and pulling up
 * asks for the next page. The list needs no login; praise and favourite in the rows do.
 */
public class TopicListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, TopicListAdapter.ShareCallback {

	private PullToRefreshListView mPullRefreshListView;
	private ListView mTopicListView;
	private TopicListAdapter mAdapter;

	/** The adapter's own list; reset and add change it in place. */
	private List<TopicBean> mTopicList;
	private int page = 1;// 分页加载页码
	private boolean isLoading = false;// 是否正在加载数据
	private long mExitTime;

	@Override
	public void initView() {
		setContentView(R.layout.bbs_topic_list);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_listview);
		mTopicListView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);//设置上拉下拉

		mTopicList = new ArrayList<TopicBean>();
		mAdapter = new TopicListAdapter(this, mTopicList, loginUser, mApp);
		// The share button of every row calls back here.
		mAdapter.setOnShareClickListener(this);
		mTopicListView.setAdapter(mAdapter);
	}

	@Override
	public void setTitle() {
		titleLayer = (RelativeLayout) findViewById(R.id.topic_list_title);
		super.setTitle();
	}

	@Override
	public void initTitle() {
		// Tab content: no back arrow.
		titleLeftBtn.setVisibility(View.GONE);
		titleText.setText(R.string.community);
		titleText.setVisibility(View.VISIBLE);
		titleRightBtn.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		page = 1;
		getTopicList();
	}

	/**
	 * 获取话题列表. Page 1 replaces the rows, later pages are appended.
	 */
	private void getTopicList() {
		String url = ProtocolService.getCommucationListURL();
		RequestParams params = ProtocolService.getInstance(this).getCommunicationListParams(page);
		FlowerHttpClient.post(this, url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				isLoading = true;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				isLoading = false;
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LOG.d("tester", "养花社区列表： " + response.toString());
				int restype = response.optInt("restype");
				String message = response.optString("message");
				if (restype == 0) {
					// A fresh list each time: reset must not be given the adapter's own list.
					List<TopicBean> list = JSON.parseArray(response.optJSONArray("list").toString(), TopicBean.class);
					if (page == 1) {
						mAdapter.reset(list);
					} else if (list != null) {
						mAdapter.add(list);
					}
				} else if (page > 1) {
					// The next pull-up asks for the same page again.
					page--;
					if (message.equals("数据为空")) {
						Toast.makeText(getApplicationContext(), "已是最后一页", Toast.LENGTH_SHORT).show();
					}
				} else if (message.equals("数据为空")) {
					// No topics at all: a reload empties the rows.
					mAdapter.reset(new ArrayList<TopicBean>());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				LOG.d("tester", "请求养花社区列表失败！！" + errorResponse);
				if (page > 1) {
					page--;
				}
			}

		}, new OnCheckNetCallBack() {

			@Override
			public void checkNet(boolean isConnect) {
				if (!isConnect) {
					if (page > 1) {
						page--;
					}
					mPullRefreshListView.onRefreshComplete();
					Toast.makeText(getApplicationContext(), R.string.no_net_connet, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter reads the user only when built; a login or logout since then is passed on
		// here, and the rows are bound again with the new praise and favourite state.
		isLogin();
		mAdapter.refreshLoadState(loginUser, mApp);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void setListener() {
		// Row taps are handled by the adapter itself (item_layout opens TopicDetailActivity).
		mPullRefreshListView.setOnRefreshListener(this);
	}

	@Override
	public void click(View v) {

	}

	/**
	 * 分享话题
	 */
	@Override
	public void onShareClick(int position) {
		TopicBean topic = (TopicBean) mAdapter.getItem(position);
		if (topic != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.community));
			intent.putExtra(Intent.EXTRA_TEXT, topic.getBody());
			startActivity(Intent.createChooser(intent, getString(R.string.topic_share_to)));
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
		// While a request is in flight, its onFinish ends this refresh.
		if (!isLoading) {
			initData();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉加载更多
		// The page advances only when no request is in flight, so a repeated pull does not skip a
		// page.
		if (!isLoading) {
			page++;
			getTopicList();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back press within 2000 ms finishes, as on the other tabs.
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

}
