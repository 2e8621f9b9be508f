/*
 * Lets the user write a topic with a title, a body and up to PublicWay.num pictures, then sends it
 * with ProtocolService.publish. The add-picture button opens a gallery pick. onActivityResult
 * passes the returned URI to savePickedImage, which decodes and saves the picture on a TaskManager
 * worker. Back on the UI thread, it appends the saved path to mPicPaths and a matching file URI to
 * mPicUris, the list the grid shows. publish reads both fields, wraps each saved path in an
 * ImageItem and turns the send button off while the request runs. The two picture lists stay in
 * step, index for index.
 */
package com.miviren.flower.activity.publish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.adapter.TopicDetailPicAdapter;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.callback.onLoginListener;
import com.miviren.flower.photo.FileUtils;
import com.miviren.flower.photo.ImageItem;
import com.miviren.flower.photo.PublicWay;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.BitmapUtil;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.TaskManager;
import com.miviren.flower.view.MyGridView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发表话题. The "title" extra fills the title field, which stays editable. Pictures are picked one
 * at a time from the gallery, up to PublicWay.num; each is shrunk and saved under FileUtils.SDPATH
 * so that an existing file is uploaded. A successful publish closes the screen.
 */
public class PublishActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult checks, so results started by other requests are not
	 * taken as a gallery pick.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;

	private EditText mTitleEdit;
	private EditText mBodyEdit;
	private MyGridView mPicGrid;
	private Button mAddPicBtn;

	/** Paths of the saved pictures, in the order they were picked. */
	private ArrayList<String> mPicPaths = new ArrayList<String>();
	/** The same pictures as "file://" URIs, shown in the grid. */
	private ArrayList<String> mPicUris = new ArrayList<String>();
	/**
	 * Built over mPicUris; savePickedImage appends to that list and then calls
	 * notifyDataSetChanged to redraw the grid.
	 */
	private TopicDetailPicAdapter mPicAdapter;

	@Override
	public void initView() {
		setContentView(R.layout.activity_publish);
		mTitleEdit = (EditText) findViewById(R.id.publish_title_edit);
		mBodyEdit = (EditText) findViewById(R.id.publish_body_edit);
		mPicGrid = (MyGridView) findViewById(R.id.publish_pic_grid);
		mAddPicBtn = (Button) findViewById(R.id.publish_add_pic_btn);

		// The field is set only when the extra is present; otherwise it keeps whatever the layout
		// gives it.
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			mTitleEdit.setText(title);
		}
		mPicAdapter = new TopicDetailPicAdapter(this, mPicGrid, mPicUris);
		mPicGrid.setAdapter(mPicAdapter);
	}

	@Override
	public void setTitle() {
		titleLayer = (RelativeLayout) findViewById(R.id.publish_title);
		super.setTitle();
	}

	@Override
	public void initTitle() {
		titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
		titleText.setText(R.string.publish);
		titleText.setVisibility(View.VISIBLE);
		titleRightBtn.setText(R.string.publish_send);
		titleRightBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Nothing to load at start; the only input taken from outside is the title extra read in
	 * initView.
	 */
	@Override
	public void initData() {

	}

	@Override
	public void setListener() {
		titleRightBtn.setOnClickListener(this);
		mAddPicBtn.setOnClickListener(this);
	}

	@Override
	public void click(View v) {
		// Any other view id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.title_right_btn:
			publish();
			break;
		case R.id.publish_add_pic_btn:
			pickImage();
			break;
		default:
			break;
		}
	}

	/**
	 * 从相册中选取
	 */
	private void pickImage() {
		// Checked before the picker opens, so no pick is started once the limit is reached. For
		// example, if PublicWay.num were 9, the ninth saved picture would make the next tap show
		// the toast.
		if (mPicPaths.size() >= PublicWay.num) {
			Toast.makeText(getApplicationContext(), "最多只能选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Cancelled or failed picks are ignored.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && result != null && result.getData() != null) {
			savePickedImage(result.getData());
		}
	}

	/**
	 * Decodes, shrinks and saves the picked picture off the UI thread, then adds it to the grid.
	 */
	private void savePickedImage(final Uri uri) {
		TaskManager.getInstance().execRunnable(new Runnable() {

			@Override
			public void run() {
				// loadImageSync blocks until the picture is decoded, which is why this runs on the
				// worker. A null bitmap drops the pick, and nothing is added to the grid.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri.toString());
				if (bitmap == null) {
					LOG.d("tester", "读取选中的图片失败： " + uri);
					return;
				}
				// The current time in milliseconds names the file. The path built below adds
				// ".png" to the same name under FileUtils.SDPATH, so it must match where
				// saveBitmap writes.
				String imageName = String.valueOf(System.currentTimeMillis());
				FileUtils.saveBitmap(BitmapUtil.small(bitmap), imageName);
				final String path = FileUtils.SDPATH + "/" + imageName + ".png";
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The limit is checked again because several picks can be in flight at
						// once. A picture that finishes after the limit is reached is saved to
						// disk but not added to either list.
						if (mPicPaths.size() < PublicWay.num) {
							mPicPaths.add(path);
							mPicUris.add("file://" + path);
							// One picture gets 2 columns and more get 4, which is the same rule
							// MinePublishAdapter uses for its picture grids.
							mPicGrid.setNumColumns(mPicUris.size() == 1 ? 2 : 4);
							mPicAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

	/**
	 * 发表
	 */
	private void publish() {
		// Both fields are trimmed first, so text that is only spaces counts as empty and is
		// refused.
		String title = mTitleEdit.getText().toString().trim();
		String body = mBodyEdit.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(getApplicationContext(), "标题不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(body)) {
			Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Pictures are sent in the order they were picked; an empty list sends a topic with text
		// only.
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		for (String path : mPicPaths) {
			ImageItem item = new ImageItem();
			item.setImagePath(path);
			items.add(item);
		}
		// Goes through the login-required post: with no user it only opens LoginActivity.
		ProtocolService.getInstance(this).publish(this, title, body, items, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// One publish at a time.
				titleRightBtn.setEnabled(false);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the send button always comes
				// back.
				titleRightBtn.setEnabled(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LOG.d("tester", "发表结果： " + response.toString());
				// optInt returns 0 when "restype" is missing, so a reply without that key is also
				// treated as success and closes the screen.
				if (response.optInt("restype") == 0) {
					Toast.makeText(getApplicationContext(), "发表成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "发表失败,稍候重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(getApplicationContext(), "发表失败,稍候重试", Toast.LENGTH_SHORT).show();
			}

		}, new OnCheckNetCallBack() {

			@Override
			public void checkNet(boolean isConnect) {
				// Only a missing connection is reported; when the device is connected, nothing is
				// shown here.
				if (!isConnect) {
					Toast.makeText(getApplicationContext(), R.string.no_net_connet, Toast.LENGTH_SHORT).show();
				}
			}
		}, new onLoginListener() {

			// Left empty, so nothing runs here after a login.
			@Override
			public void onLogin(UserInfo user) {

			}
		});
	}

}
