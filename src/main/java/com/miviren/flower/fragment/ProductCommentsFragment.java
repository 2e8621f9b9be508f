/*
 * A LinearLayout that shows a product's comments. initData inflates the layout and starts in the
 * loading state; getCommendList asks ProtocolService for the comments, storing the id for retries,
 * and each callback switches between the list and the message panel. setAdapter shows the list
 * when parsed comments exist and otherwise the no-comments text. Tapping the message retries only
 * while it shows the load-failure text.
 */
package com.miviren.flower.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miviren.flower.R;
import com.miviren.flower.adapter.CommentsAdapter;
import com.miviren.flower.bean.CommentBean;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.protocol.ProtocolService;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCommentsFragment extends LinearLayout {

	private ListView mCommentsListView;
	private List<CommentBean> mCommentsList;
	private View loading;
	private TextView tv_message;
	private CommentsAdapter mAdapter;
	private View progress;
	/**
	 * Kept from the last getCommendList call so the tap-to-retry handler can reuse it.
	 */
	private String mProductId;

	public ProductCommentsFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	public ProductCommentsFragment(Context context) {
		super(context);
		initData();
	}

	public void initData() {
		// Inflated with a null root, so the layout's own root params are dropped; addView below
		// supplies MATCH_PARENT for both sides.
		View parentView = LayoutInflater.from(getContext()).inflate(
				R.layout.fragment_detail_comments, null);
		mCommentsListView = (ListView) parentView
				.findViewById(R.id.fragment_comments_listview);
		loading = parentView.findViewById(R.id.loading);
		tv_message = (TextView) parentView.findViewById(R.id.tv_message);
		progress = parentView.findViewById(R.id.progressbar);
		tv_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			// Retry only on the exact failure text; the no-comments and no-network messages ignore
			// taps.
			if (tv_message.getText().toString().equals("加载失败，点击重新加载")) {
			tv_message.setText("加载中...");
			progress.setVisibility(View.VISIBLE);
			getCommendList(mProductId);
			}
			}
			});
			tv_message.setText("加载中...");
			progress.setVisibility(View.VISIBLE);
		loading.setVisibility(View.VISIBLE);
		mCommentsListView.setVisibility(View.GONE);
		setGravity(Gravity.CENTER);
		addView(parentView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void getCommendList(String mProductId){
		this.mProductId = mProductId;
		ProtocolService.getInstance(getContext()).getCommendList(getContext(), mProductId, new JsonHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// optInt returns 0 when restype is missing, so such a response is also treated as
				// success; e.g. restype 0 with a two-item list shows two rows, while restype 1
				// shows the no-comments text.
				if(response != null && response.optInt("restype") == 0){
					JSONArray commentArray = response.optJSONArray("list");
					// An absent list passes null text to the parser; setAdapter handles a null or
					// empty result as no comments.
					mCommentsList = JSON.parseArray(commentArray == null ? null : commentArray.toString(), CommentBean.class);
					setAdapter();
				}else{
					mCommentsListView.setVisibility(View.GONE);
					tv_message.setText("暂无评价");
					progress.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
				}
			};
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				mCommentsListView.setVisibility(View.GONE);
				tv_message.setText("加载失败，点击重新加载");
				progress.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Non-JSON error bodies are routed to the JSONObject overload so both kinds of
				// failure show the same retry message.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
			@Override
			public void onCancel() {
				super.onCancel();
				
			}
		}, new OnCheckNetCallBack(){
			@Override
			public void checkNet(boolean isConnect) {
				// Only the offline case changes the view here.
				if (!isConnect) {
					mCommentsListView.setVisibility(View.GONE);
					tv_message.setText("请连接网络");
					progress.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}

	public void setAdapter() {
		if(mCommentsList != null && mCommentsList.size() > 0){
			// A new adapter is built on each successful load, replacing any earlier one.
			mAdapter = new CommentsAdapter(getContext(), mCommentsList, LayoutInflater.from(getContext()));
			mCommentsListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mCommentsListView.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}else{
			mCommentsListView.setVisibility(View.GONE);
			tv_message.setText("暂无评价");
			progress.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
		}
	}
}
