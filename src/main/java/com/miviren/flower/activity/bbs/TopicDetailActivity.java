/*
 * Shows one topic and its replies, and lets the logged-in user post a reply. BaseActivity.onCreate
 * drives the setup: initView builds the list and its header, setTitle points the base class at
 * this layout's title bar, and initData starts getTopicInfo. That response fills the header
 * through showTopic and replaces the reply rows. The send button reaches click through
 * BaseActivity.onClick and calls sendReply. A reply the server accepts clears the input and calls
 * getTopicInfo again, so the header, rows and count all reload together.
 */
package com.miviren.flower.activity.bbs;

import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.adapter.TopicDetailPicAdapter;
import com.miviren.flower.adapter.TopicReplyListAdapter;
import com.miviren.flower.bean.TopicBean;
import com.miviren.flower.bean.TopicReplyBean;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.face.FaceConversionUtil;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题详情. Shows the topic given by the "topicid" extra with its pictures and replies, and sends
 * a reply for the logged-in user, after which the replies are loaded again.
 */
public class TopicDetailActivity extends BaseActivity {

	/**
	 * Read from the intent in initView and passed to both the detail and the reply requests; it is
	 * null when the extra is absent.
	 */
	private String topicid;

	private ListView mReplyListView;
	private EditText mReplyEdit;
	private Button mSendBtn;

	// 话题部分（回复列表的头部）
	private ImageView mAvatar;
	private TextView mAuthor;
	private TextView mTime;
	private TextView mTitle;
	private TextView mBody;
	private MyGridView mImgGrid;
	private TextView mReplyCount;

	/** The adapter's own list; reSet changes it in place. */
	private List<TopicReplyBean> mReplyList;
	private TopicReplyListAdapter mReplyAdapter;

	@Override
	public void initView() {
		// The layout must be set here because initView runs before setTitle, which looks for the
		// title bar in this content.
		setContentView(R.layout.bbs_topic_detail);
		topicid = getIntent().getStringExtra("topicid");
		mReplyListView = (ListView) findViewById(R.id.topic_reply_listview);
		mReplyEdit = (EditText) findViewById(R.id.topic_reply_edit);
		mSendBtn = (Button) findViewById(R.id.topic_reply_send);

		// Inflated without a parent because the ListView takes it over as a header; the
		// three-argument addHeaderView below makes it not selectable.
		View header = LayoutInflater.from(this).inflate(R.layout.bbs_topic_detail_header, null);
		mAvatar = (ImageView) header.findViewById(R.id.topic_detail_avatar);
		mAuthor = (TextView) header.findViewById(R.id.topic_detail_author);
		mTime = (TextView) header.findViewById(R.id.topic_detail_time);
		mTitle = (TextView) header.findViewById(R.id.topic_detail_title_text);
		mBody = (TextView) header.findViewById(R.id.topic_detail_body);
		mImgGrid = (MyGridView) header.findViewById(R.id.topic_detail_img_grid);
		mReplyCount = (TextView) header.findViewById(R.id.topic_detail_reply_count);
		// The header must be added before setAdapter.
		mReplyListView.addHeaderView(header, null, false);

		// Starts empty so the list shows only the header until the first response arrives.
		mReplyList = new ArrayList<TopicReplyBean>();
		mReplyAdapter = new TopicReplyListAdapter(this, mReplyList);
		mReplyListView.setAdapter(mReplyAdapter);
	}

	@Override
	public void setTitle() {
		// The title bar of this layout has the id topic_detail_title; once it is assigned,
		// super.setTitle can look up the title views inside it.
		titleLayer = (RelativeLayout) findViewById(R.id.topic_detail_title);
		super.setTitle();
	}

	@Override
	public void initTitle() {
		// Runs after setTitle, so the title views are already set; hasTitle is true here because
		// this class is not SplashActivity.
		titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
		titleText.setText(R.string.topic_detail);
		titleText.setVisibility(View.VISIBLE);
		titleRightBtn.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		// Only one load happens at creation; later loads come from a reply the server accepts.
		getTopicInfo();
	}

	/**
	 * 获取帖子详情. The topic's fields come at the top level of the response, next to restype,
	 * and its replies in "list".
	 */
	private void getTopicInfo() {
		ProtocolService.getInstance(this).topicInfo(this, topicid, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LOG.d("tester", "帖子详情： " + response.toString());
				// restype 0 means success; any other value shows the server's "message" and leaves
				// the current content in place.
				if (response.optInt("restype") == 0) {
					TopicBean topic = JSON.parseObject(response.toString(), TopicBean.class);
					// The title is read straight from the response and passed separately, rather
					// than taken from the bean.
					showTopic(topic, response.optString("title"));

					// Starts as an empty list, so a response with no "list" clears the rows and
					// the count shows 0.
					List<TopicReplyBean> replies = new ArrayList<TopicReplyBean>();
					JSONArray replyArray = response.optJSONArray("list");
					if (replyArray != null) {
						replies = JSON.parseArray(replyArray.toString(), TopicReplyBean.class);
					}
					// A fresh list each time: reSet must not be given the adapter's own list.
					mReplyAdapter.reSet(replies);
					// The count is the number of replies in this response; for example, 3 parsed
					// replies give the format argument 3.
					mReplyCount.setText(getString(R.string.topic_reply_count, replies.size()));
				} else {
					Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A failed request is only logged; the header and rows keep what they showed
				// before.
				LOG.d("tester", "请求帖子详情失败！！" + errorResponse);
			}

		}, new OnCheckNetCallBack() {

			@Override
			public void checkNet(boolean isConnect) {
				if (!isConnect) {
					Toast.makeText(getApplicationContext(), R.string.no_net_connet, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void showTopic(TopicBean topic, String title) {
		// A null topic leaves the header untouched.
		if (topic == null) {
			return;
		}
		ImageLoader.getInstance().displayImage(topic.getUsericon(), mAvatar);
		mAuthor.setText(topic.getUsername());
		mTime.setText(topic.getDatetime());
		mTitle.setText(title);
		// Null or empty titles hide the view, so no blank line is left above the body.
		mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

		String content = topic.getBody();
		// Any failure while converting emoticon codes falls back to the raw body text.
		try {
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this, content);
			mBody.setText(spannableString);
		} catch (Exception e) {
			mBody.setText(content);
		}

		// 图片部分: one picture gets two columns so it shows larger, as in the list rows.
		ArrayList<String> images = new ArrayList<String>();
		// Null entries are dropped so the picture adapter gets only real values; for example,
		// ["a", null, "b"] gives two images.
		if (topic.getImgs() != null) {
			for (String img : topic.getImgs()) {
				if (img != null) {
					images.add(img);
				}
			}
		}
		// Example: 1 image gives 2 columns, 3 images give 4; with 0 images the grid gets 4 columns
		// but is hidden just below.
		mImgGrid.setNumColumns(images.size() == 1 ? 2 : 4);
		// A new adapter is set each time the topic is shown, so a reload replaces the old
		// pictures.
		mImgGrid.setAdapter(new TopicDetailPicAdapter(this, mImgGrid, images));
		mImgGrid.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * 发表回复
	 */
	private void sendReply() {
		// isLogin also fills loginUser, which the request below needs. Without a user the login
		// screen opens, and the reply is not sent until the user taps send again.
		if (!isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// Trimmed, so input made only of spaces counts as empty.
		String reply = mReplyEdit.getText().toString().trim();
		if (TextUtils.isEmpty(reply)) {
			Toast.makeText(getApplicationContext(), "回复内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// loginUser is non-null here because isLogin returned true just above.
		ProtocolService.getInstance(this).TopicReply(this, loginUser.getId(), topicid, reply, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// One reply at a time.
				mSendBtn.setEnabled(false);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the button is enabled again
				// either way.
				mSendBtn.setEnabled(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LOG.d("tester", "回复结果： " + response.toString());
				if (response.optInt("restype") == 0) {
					Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
					// The input is cleared only on success, so text from a failed reply can be
					// sent again.
					mReplyEdit.setText("");
					getTopicInfo();
				} else {
					Toast.makeText(getApplicationContext(), "回复失败,稍候重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(getApplicationContext(), "回复失败,稍候重试", Toast.LENGTH_SHORT).show();
			}

		}, new OnCheckNetCallBack() {

			@Override
			public void checkNet(boolean isConnect) {
				if (!isConnect) {
					Toast.makeText(getApplicationContext(), R.string.no_net_connet, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void setListener() {
		// Only the send button is registered here; the back button's listener is set by
		// BaseActivity.setTitle, and both clicks reach click through BaseActivity.onClick.
		mSendBtn.setOnClickListener(this);
	}

	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.topic_reply_send:
			sendReply();
			break;
		// Any other id that reaches here is ignored.
		default:
			break;
		}
	}

}
