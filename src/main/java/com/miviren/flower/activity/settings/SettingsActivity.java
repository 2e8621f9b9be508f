/*
 * Settings screen with two actions: sending feedback and asking the server whether a newer version
 * exists. initData shows the installed version name. click routes the feedback button to
 * feedback() and the update row to checkVersion(). Both requests share the netCheck callback,
 * which shows a toast when there is no connection. Each reply is read through "restype", where 0
 * means success.
 */
package com.miviren.flower.activity.settings;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.bean.UpdateData;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.GetConfig;
import com.miviren.flower.utils.LOG;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Settings: sends feedback (contact and message) and checks for a newer version. No login is
 * needed; a guest's feedback goes without a user id.
 */
public class SettingsActivity extends BaseActivity {

	/**
	 * The contact field is optional; only the message is required before feedback is sent.
	 */
	private EditText mContactEdit, mMessageEdit;
	private Button mFeedbackBtn;
	private RelativeLayout mUpdateLayer;
	private TextView mVersionText;

	@Override
	public void initView() {
		setContentView(R.layout.activity_settings);
		mContactEdit = (EditText) findViewById(R.id.settings_contact_edit);
		mMessageEdit = (EditText) findViewById(R.id.settings_message_edit);
		mFeedbackBtn = (Button) findViewById(R.id.settings_feedback_btn);
		mUpdateLayer = (RelativeLayout) findViewById(R.id.settings_update_layer);
		mVersionText = (TextView) findViewById(R.id.settings_version_text);
	}

	@Override
	public void setTitle() {
		titleLayer = (RelativeLayout) findViewById(R.id.settings_title);
		super.setTitle();
	}

	@Override
	public void initTitle() {
		titleText.setText(R.string.settings_title);
		titleText.setVisibility(View.VISIBLE);
		titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		// This is the same version name that UpdateSelfDialog compares the offered version
		// against.
		mVersionText.setText(GetConfig.getVerName(this));
	}

	@Override
	public void setListener() {
		mFeedbackBtn.setOnClickListener(this);
		mUpdateLayer.setOnClickListener(this);
	}

	@Override
	public void click(View v) {
		// There is no default case, so clicks on any other view are ignored.
		switch (v.getId()) {
		case R.id.settings_feedback_btn:
			feedback();
			break;
		case R.id.settings_update_layer:
			checkVersion();
			break;
		}
	}

	private void feedback() {
		// Both fields are trimmed; the contact may stay empty and is sent as it is.
		String way = mContactEdit.getText().toString().trim();
		String message = mMessageEdit.getText().toString().trim();
		if (TextUtils.isEmpty(message)) {
			Toast.makeText(this, R.string.settings_feedback_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// loginUser is read only after isLogin() confirms a user, so a guest never touches it.
		String userid = isLogin() ? loginUser.getId() : "";
		FlowerHttpClient.post(this, ProtocolService.getFeedbackUrl(),
				ProtocolService.getInstance(this).getFeedbackParams(userid, way, message),
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// The button stays disabled while the request is in flight, which stops
						// the same feedback from being sent twice.
						mFeedbackBtn.setEnabled(false);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish follows both success and failure, so the button is always
						// enabled again.
						mFeedbackBtn.setEnabled(true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LOG.d("意见反馈：" + response);
						// optInt returns 0 when "restype" is missing, so a non-null reply without
						// that key also counts as success.
						if (response != null && response.optInt("restype") == 0) {
							Toast.makeText(SettingsActivity.this, R.string.settings_feedback_ok, Toast.LENGTH_SHORT).show();
							// Only the message is cleared, and only on success. The contact is
							// kept, and a failed message stays in place to send again.
							mMessageEdit.setText("");
						} else {
							// The server's own "message" is shown when it has one; an empty or
							// missing message falls back to the fixed failure text.
							String msg = response != null ? response.optString("message") : "";
							Toast.makeText(SettingsActivity.this,
									TextUtils.isEmpty(msg) ? getString(R.string.settings_feedback_fail) : msg,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// On a transport or HTTP failure, errorResponse is not read and the fixed
						// failure text is always shown.
						Toast.makeText(SettingsActivity.this, R.string.settings_feedback_fail, Toast.LENGTH_SHORT).show();
					}
				}, netCheck);
	}

	/**
	 * The reply is read as HomeActivity reads the banner reply: the first entry of "softlist".
	 * When there is none, or the dialog does not open, the installed version is the newest.
	 */
	private void checkVersion() {
		ProtocolService.versionCheck(this, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LOG.d("版本检测：" + response);
				if (response != null && response.optInt("restype") == 0) {
					// "softlist" comes back as a JSON string that fastjson turns into UpdateData
					// objects; only the first entry is offered.
					List<UpdateData> softlist = JSON.parseArray(response.optString("softlist"), UpdateData.class);
					if (softlist != null && !softlist.isEmpty()
							&& UpdateSelfDialog.actionOpenUpdateDialog(SettingsActivity.this, softlist.get(0))) {
						return;
					}
				}
				// Also reached when "restype" is not 0, so that reply shows the same "newest"
				// toast.
				Toast.makeText(SettingsActivity.this, R.string.settings_version_newest, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(SettingsActivity.this, R.string.settings_version_fail, Toast.LENGTH_SHORT).show();
			}
		}, netCheck);
	}

	/**
	 * One callback shared by both requests. It is a field initialised when the activity is built,
	 * so it exists before any click.
	 */
	private OnCheckNetCallBack netCheck = new OnCheckNetCallBack() {

		@Override
		public void checkNet(boolean isConnect) {
			if (!isConnect) {
				Toast.makeText(SettingsActivity.this, R.string.no_net_connet, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
