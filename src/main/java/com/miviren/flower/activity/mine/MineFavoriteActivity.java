/*
 * Shows the user's favorites in three groups: products from the reply's "sell" array, topics from
 * "bbs" and knowledge items from "know". initData sends one myFavorite request for the logged-in
 * user's id. On success, fastjson parses each array into its own list, and each list's size is
 * written into its count label. Tapping one of the three group layouts hides the index layout and
 * shows only that group's list, built by setAdater; tapping an item opens its detail screen. While
 * a list is shown, the back key returns to the index instead of leaving.
 */
package com.miviren.flower.activity.mine;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseFragmentActivity;
import com.miviren.flower.activity.bbs.TopicDetailActivity;
import com.miviren.flower.activity.knowledge.KnowLedgeDetailActivity;
import com.miviren.flower.activity.product.ProductDetailActivity;
import com.miviren.flower.adapter.KnowledgeAdapter;
import com.miviren.flower.adapter.RecommedAdapter;
import com.miviren.flower.adapter.TopicListAdapter;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.FlowerBean;
import com.miviren.flower.bean.KnowledgeBean;
import com.miviren.flower.bean.TopicBean;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.callback.onLoginListener;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MineFavoriteActivity extends BaseFragmentActivity {

	private LinearLayout mIndexLayout;
	private RelativeLayout jingdianFavLayout;
	private RelativeLayout jiaoliuFavLayout;
	private RelativeLayout flowerFavLayout;
	private TextView mTopicCount;
	private TextView mProductCount;
	private TextView mKnowledgeCount;
	private ListView mbbsListView;
	private GridView mKnowledgeGridView;
	private GridView mFlowerGridView;

	/**
	 * Holds the adapter setAdater built last; every group tap replaces it, so it only ever backs
	 * the list currently on screen.
	 */
	BaseAdapter mAdapter;
	/**
	 * Each of the three lists stays null until a favorites reply carries its array; setAdater
	 * hands it to the adapter as it is at tap time.
	 */
	private ArrayList<KnowledgeBean> mKnowledgeList;
	private ArrayList<TopicBean> mTopicList;
	private ArrayList<FlowerBean> mProducList;

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_favorite);
		mIndexLayout = (LinearLayout) findViewById(R.id.index_layout);
		jingdianFavLayout = (RelativeLayout) findViewById(R.id.fav_jingdian_layout);
		jiaoliuFavLayout = (RelativeLayout) findViewById(R.id.fav_jiaoliu_layout);
		flowerFavLayout = (RelativeLayout) findViewById(R.id.fav_zhiwu_layout);
		mTopicCount = (TextView) findViewById(R.id.fav_jiaoliu_count);
		mProductCount = (TextView) findViewById(R.id.fav_zhiwu_count);
		mKnowledgeCount = (TextView) findViewById(R.id.fav_jingdian_count);
		mbbsListView = (ListView) findViewById(R.id.bbs_listview);
		mKnowledgeGridView = (GridView) findViewById(R.id.knowledge_gridview);
		mFlowerGridView = (GridView) findViewById(R.id.flower_grid);
		// getItemAtPosition asks the bound TopicListAdapter for the row, and only the topic's id
		// is passed to the detail screen, under "topicid".
		mbbsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				ListView listView = (ListView) arg0;
				TopicBean topic = (TopicBean) listView
						.getItemAtPosition(position);
				if (topic != null) {
					Intent intent = new Intent(MineFavoriteActivity.this,
							TopicDetailActivity.class);
					intent.putExtra("topicid", topic.getId());
					LOG.d("点击的topic ： position =" + position + topic.toString());
					startActivity(intent);
				} else {
					LOG.d("没有获取到topic！！！！！" + position);
				}
			}
		});
		mKnowledgeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GridView gridView = (GridView) parent;
				KnowledgeBean knowledge = (KnowledgeBean) gridView
						.getItemAtPosition(position);

				if (knowledge != null) {
					Intent intent = new Intent(MineFavoriteActivity.this,
							KnowLedgeDetailActivity.class);
					// The whole bean is passed as the extra, so KnowledgeBean has to be
					// Serializable or Parcelable for this putExtra overload to accept it.
					intent.putExtra("know", knowledge);
					LOG.d("点击养花知识列表： " + knowledge.toString());
					startActivity(intent);
				} else {
					LOG.d(" 没有获取到点击的Knowledge item Objcet！！！！");
				}

			}
		});
		mFlowerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GridView gridView = (GridView) parent;
				FlowerBean flowerInfo = (FlowerBean) gridView
						.getItemAtPosition(position);
				Intent detailIntent = new Intent(MineFavoriteActivity.this,
						ProductDetailActivity.class);
				// Only the product id goes to the detail screen, under the key "pid".
				detailIntent.putExtra("pid", flowerInfo.getId());
				startActivity(detailIntent);
			}
		});
	}

	@Override
	public void setTitle() {
		// The inherited titleLayer is pointed at this screen's title bar before the base setTitle
		// is called.
		titleLayer = (RelativeLayout) findViewById(R.id.my_favorite_title);
		super.setTitle();
	}

	@Override
	public void initTitle() {
		titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleText.setText(R.string.mine_favorite);
		titleText.setVisibility(View.VISIBLE);
		titleRightBtn.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		getFavoriteList();
	}

	private void getFavoriteList() {
		// The user id is read straight from FlowerApplication's user, so a user must be logged in
		// and set there before this request goes out.
		ProtocolService.getInstance(MineFavoriteActivity.this).myFavorite(
				MineFavoriteActivity.this, ProtocolService.TYPE_FAVORITE,
				FlowerApplication.getInstance().user.getId(),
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
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							LOG.d("我的收藏列表信息：" + response.toString());
							// Only restype 0 fills the lists; any other value leaves the lists and
							// all three counts as they were.
							if (response.optInt("restype") == 0) {
								JSONArray sellArray = response
										.optJSONArray("sell");
								if (sellArray != null) {
									// Example: a "sell" array holding 3 entries becomes a 3-item
									// list, and the product count text becomes "3".
									mProducList = (ArrayList<FlowerBean>) JSON
											.parseArray(sellArray.toString(),
													FlowerBean.class);
									if (mProducList != null) {
										// The size is turned into a String first, because setText
										// with a bare int would be treated as a string resource
										// id.
										mProductCount.setText(mProducList
												.size() + "");
									}
								}
								JSONArray topicArray = response
										.optJSONArray("bbs");
								if (topicArray != null) {
									mTopicList = (ArrayList<TopicBean>) JSON
											.parseArray(topicArray.toString(),
													TopicBean.class);
									if (mTopicList != null) {
										mTopicCount.setText(mTopicList.size()
												+ "");
									}
								}
								JSONArray knowArray = response
										.optJSONArray("know");
								if (knowArray != null) {
									mKnowledgeList = (ArrayList<KnowledgeBean>) JSON
											.parseArray(knowArray.toString(),
													KnowledgeBean.class);
									if (mKnowledgeList != null) {
										mKnowledgeCount
												.setText(mKnowledgeList.size()
														+ "");
									}
								}

							}
						}
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				}, new OnCheckNetCallBack() {

					// The network-check result is ignored, so nothing on this screen changes when
					// the check runs.
					@Override
					public void checkNet(boolean arg0) {

					}
				}, new onLoginListener() {

					@Override
					public void onLogin(UserInfo myInfo) {

					}
				});
	}

	@Override
	public void setListener() {
		titleLeftBtn.setOnClickListener(this);
		jingdianFavLayout.setOnClickListener(this);
		jiaoliuFavLayout.setOnClickListener(this);
		flowerFavLayout.setOnClickListener(this);
	}

	/**
	 * The three group layouts map to setAdater types 0 knowledge, 1 topics and 2 products; the
	 * title's left button closes the screen.
	 */
	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.fav_jingdian_layout:
			setAdater(0);
			break;
		case R.id.fav_jiaoliu_layout:
			setAdater(1);
			break;
		case R.id.fav_zhiwu_layout:
			setAdater(2);
			break;
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the index and binds a new adapter over the chosen list, so each list's view is shown
	 * alone. Because the list fields are read at tap time, a tap made before the reply arrives
	 * binds whatever the field holds then.
	 */
	private void setAdater(int type) {
		if (mAdapter != null) {
			mAdapter = null;
		}
		mIndexLayout.setVisibility(View.GONE);
		switch (type) {
		case 0:
			mAdapter = new KnowledgeAdapter(this, mKnowledgeList);
			mKnowledgeGridView.setAdapter(mAdapter);
			mKnowledgeGridView.setVisibility(View.VISIBLE);
			mbbsListView.setVisibility(View.GONE);
			mFlowerGridView.setVisibility(View.GONE);
			break;
		case 1:
			// loginUser and mApp are not declared here; they come from the base activity and are
			// passed through to the topic adapter.
			mAdapter = new TopicListAdapter(this, mTopicList, loginUser, mApp);
			mbbsListView.setAdapter(mAdapter);
			mKnowledgeGridView.setVisibility(View.GONE);
			mbbsListView.setVisibility(View.VISIBLE);
			mFlowerGridView.setVisibility(View.GONE);
			break;
		case 2:
			// Unlike the other two adapters, RecommedAdapter also receives the grid it is bound
			// to.
			mAdapter = new RecommedAdapter(this, mFlowerGridView, mProducList);
			mFlowerGridView.setAdapter(mAdapter);
			mKnowledgeGridView.setVisibility(View.GONE);
			mbbsListView.setVisibility(View.GONE);
			mFlowerGridView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Back is consumed only while the index layout is gone, that is, while a list is showing: all
	 * three lists are hidden, the index returns, and true stops further handling. On the index
	 * itself, the key goes to the inherited handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == event.KEYCODE_BACK
				&& mIndexLayout.getVisibility() == View.GONE) {
			mKnowledgeGridView.setVisibility(View.GONE);
			mbbsListView.setVisibility(View.GONE);
			mFlowerGridView.setVisibility(View.GONE);
			mIndexLayout.setVisibility(View.VISIBLE);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
