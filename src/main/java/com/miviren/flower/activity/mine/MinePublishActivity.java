/*
 * Shows the topics the user has published, a page at a time, in a list that refreshes from both
 * ends. The user comes from the "mUser" extra. getPublishList posts a profile request of type
 * TYPE_PUBLISH for that user's id and the current page, and the reply's "list" array is parsed
 * into TopicBean items for the adapter. Pulling down starts again at page 1 with a new, empty list
 * and adapter, and pulling up moves to the next page. If a reply is empty or fails, or there is no
 * network, page steps back so that page is asked for again next time. Without a login, each entry
 * point opens LoginActivity instead.
 */
package com.miviren.flower.activity.mine;

import android.content.Intent;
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
import com.miviren.flower.adapter.MinePublishAdapter;
import com.miviren.flower.bean.TopicBean;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MinePublishActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private ListView mPublishListView;

	private PullToRefreshListView mPullRefreshListView;
	
	private UserInfo mUser;
	/**
	 * A 1-based page number, read when the request is built. A pull-up raises it, it is lowered
	 * again when that page yields nothing, and it never goes below 1.
	 */
	private int page = 1;
	/**
	 * Null until the first successful reply; a pull-down replaces it with a new empty list.
	 */
	private List<TopicBean> mPublishList;
	/**
	 * Created by the first non-empty reply, or by a pull-down, which binds a new one each time.
	 */
	private MinePublishAdapter mAdapter;
	@Override
	public void initView() {
		setContentView(R.layout.publish_history);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.publish_history_listview);
		mPublishListView = mPullRefreshListView.getRefreshableView();
		// BOTH allows pulling from either end; the pulls reach onPullDownToRefresh and
		// onPullUpToRefresh once setListener registers this activity.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// getPublishList calls mUser.getId() directly, so the starting intent has to carry this
		// extra.
		mUser = getIntent().getParcelableExtra("mUser");
	}

	@Override
	public void setTitle() {
		titleLayer = (RelativeLayout) findViewById(R.id.publish_history_title);
		super.setTitle();
	}

	@Override
	public void initTitle() {
		titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
		titleText.setText(R.string.mine_publish);
		titleText.setVisibility(View.VISIBLE);
		titleRightBtn.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		// Only the current page, initially 1, is loaded here; without a login the list stays empty
		// and the login screen opens.
		if (isLogin()) {
			getPublishList();
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 * 获取发布列表
	 */
	private void getPublishList() {
		String url=ProtocolService.getProfileURL();
		// The params capture page at this moment, which is why each pull handler changes page
		// before calling here.
		RequestParams params = ProtocolService.getInstance(this).getProfileParams(mUser.getId(), ProtocolService.TYPE_PUBLISH, page);
		FlowerHttpClient.post(MinePublishActivity.this, url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				LOG.d("tester", "请求我的订单数据！！！！onStart()");
				mPullRefreshListView.isRefreshing();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				LOG.d("tester", "请求我的订单数据！！！！onFinish() {");
				// The pull indicator is ended here, after both success and failure.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// restype 0 carries the page's items in "list"; restype 1 with the empty-data
				// message means the requested page has nothing.
				int restype = response.optInt("restype");
				String message = response.optString("message");
				LOG.d("tester", "我的清单： " + response.toString());
				if (restype == 0) {
					// If items are already held, that same list object is emptied and refilled
					// with this page; otherwise the parsed list becomes the field. Either way,
					// setAdapter runs next.
					if(mPublishList != null && mPublishList.size() != 0 ) {
						mPublishList.clear();
						mPublishList.addAll(JSON.parseArray(response.optJSONArray("list").toString(),TopicBean.class));
					} else {
						mPublishList = JSON.parseArray(response.optJSONArray("list").toString(),TopicBean.class);
					}
					setAdapter();
				} else if(restype == 1){
					if(message.equals("数据为空")) {
						// Example: a pull-up to page 3 comes back empty, so page drops to 2 and
						// the last-page toast shows. An empty page 1 shows no toast and changes
						// nothing.
						if(page > 1) {
							// The next pull-up asks for the same page again.
							page--;
							Toast.makeText(getApplicationContext(), "已是最后一页", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				LOG.d("tester", "请求我的订单数据失败！！" + errorResponse);
				// A failed request for page n leaves page at n−1, so the next pull-up asks for n
				// again; a failed page 1 stays at 1.
				if (page > 1) {
					page--;
				}
			}

		}, new OnCheckNetCallBack() {

			@Override
			public void checkNet(boolean arg0) {
				// Offline no request is sent: the pull ends and a pull-up keeps its page.
				if (page > 1) {
					page--;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * A null or empty list leaves the adapter untouched. With no adapter yet, one is created over
	 * the list and bound; an existing adapter receives the list through add.
	 */
	private void setAdapter() {
		if(mPublishList != null && mPublishList.size() > 0) {
			if(mAdapter == null){
				mAdapter = new MinePublishAdapter(this, mPublishList, mUser);
				mPublishListView.setAdapter(mAdapter);
			} else {
				mAdapter.add(mPublishList);
			}
		}
	}
	@Override
	public void setListener() {
		mPullRefreshListView.setOnRefreshListener(this);
	}

	/**
	 * Nothing is handled here; setListener registers only the refresh listener.
	 */
	@Override
	public void click(View v) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The held list and adapter are dropped and an empty adapter is bound before page 1 is
		// requested, so the old rows are cleared right away.
		if(isLogin()) {
			page = 1;
			mPublishList = new ArrayList<TopicBean>();
			mAdapter = new MinePublishAdapter(MinePublishActivity.this, mPublishList, mUser); 
			mPublishListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			getPublishList();
		} else {
			// The pull is ended before the login screen opens, so the indicator does not keep
			// spinning.
			mPullRefreshListView.onRefreshComplete();
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(isLogin()) {
			// page moves ahead before the request; onSuccess, onFailure and checkNet move it back
			// when nothing comes of it.
			page++;
			getPublishList();
		} else {
			mPullRefreshListView.onRefreshComplete();
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

}
