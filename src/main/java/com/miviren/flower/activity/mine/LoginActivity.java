/*
 * Takes phone and password, plus a user name when registering, and turns them into a logged-in
 * user. submit checks the fields, then calls regist or doLogin. A successful regist goes on to
 * doLogin with the same phone and password. A successful doLogin stores the user in
 * FlowerDBService, sets it on the application and on loginUser through BaseActivity.login, and
 * closes the screen. Both requests use the shared netCheck callback and disable the submit button
 * while they run.
 */
package com.miviren.flower.activity.mine;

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
import com.miviren.flower.activity.MainActivity;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Logs in with phone and password, or registers a new user (the toggle under the button switches
 * the mode) and then logs that user in. A logged-in user is stored in the database and on the
 * application, and the screen closes. With the "target" extra "MineActivity" the mine tab is shown
 * afterwards.
 */
public class LoginActivity extends BaseActivity {

	/**
	 * The user name field is visible only in register mode; showMode hides it for login.
	 */
	private EditText mUserNameEdit, mPhoneEdit, mPasswordEdit;
	private Button mSubmitBtn;
	private TextView mSwitchText;

	/** true: 注册, false: 登录 */
	private boolean isRegist;

	/** Simple class name of the screen that asked for the login, or null. */
	private String target;

	@Override
	public void initView() {
		setContentView(R.layout.activity_login);
		mUserNameEdit = (EditText) findViewById(R.id.login_username_edit);
		mPhoneEdit = (EditText) findViewById(R.id.login_phone_edit);
		mPasswordEdit = (EditText) findViewById(R.id.login_password_edit);
		mSubmitBtn = (Button) findViewById(R.id.login_submit_btn);
		mSwitchText = (TextView) findViewById(R.id.login_switch_text);
	}

	@Override
	public void setTitle() {
		titleLayer = (RelativeLayout) findViewById(R.id.login_title);
		super.setTitle();
	}

	@Override
	public void initTitle() {
		// The title text is set later, in showMode from initData, because initTitle runs before
		// initData.
		titleText.setVisibility(View.VISIBLE);
		titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		// isRegist starts false, so the first showMode draws the login mode.
		target = getIntent().getStringExtra("target");
		showMode();
	}

	@Override
	public void setListener() {
		mSubmitBtn.setOnClickListener(this);
		mSwitchText.setOnClickListener(this);
	}

	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.login_submit_btn:
			submit();
			break;
		case R.id.login_switch_text:
			// Switching modes keeps the text already typed; the user name field is only shown or
			// hidden.
			isRegist = !isRegist;
			showMode();
			break;
		}
	}

	/**
	 * The user name is asked only when registering.
	 */
	private void showMode() {
		// One string resource serves as both the title and the button label, for example
		// regist_title in register mode.
		int title = isRegist ? R.string.regist_title : R.string.login_title;
		titleText.setText(title);
		mSubmitBtn.setText(title);
		mUserNameEdit.setVisibility(isRegist ? View.VISIBLE : View.GONE);
		mSwitchText.setText(isRegist ? R.string.login_go_login : R.string.login_go_regist);
	}

	private void submit() {
		// The user name is read in both modes but is checked and sent only when isRegist is true.
		String userName = mUserNameEdit.getText().toString().trim();
		String phone = mPhoneEdit.getText().toString().trim();
		String pwd = mPasswordEdit.getText().toString().trim();
		// The fields are checked in order: user name (register only), phone, then password. The
		// first empty one shows its toast, and no request is sent.
		if (isRegist && TextUtils.isEmpty(userName)) {
			Toast.makeText(this, R.string.login_username_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, R.string.login_phone_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, R.string.login_password_empty, Toast.LENGTH_SHORT).show();
		} else if (isRegist) {
			regist(userName, phone, pwd);
		} else {
			doLogin(phone, pwd);
		}
	}

	/**
	 * phone and pwd are final because the anonymous handler uses them for the follow-up login.
	 */
	private void regist(String userName, final String phone, final String pwd) {
		FlowerHttpClient.post(this, ProtocolService.getRegistUrl(),
				ProtocolService.getInstance(this).getRegistParams(userName, phone, pwd),
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// The button stays disabled while the request runs, so a second tap cannot
						// send it twice; onFinish enables it again.
						mSubmitBtn.setEnabled(false);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						mSubmitBtn.setEnabled(true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LOG.d("注册结果：" + response);
						// A registered user is logged in with the same phone and password.
						if (response != null && response.optInt("restype") == 0) {
							doLogin(phone, pwd);
						} else {
							// A null response or a non-zero restype shows the server's message, or
							// regist_fail when there is none.
							showMessage(response, R.string.regist_fail);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Toast.makeText(LoginActivity.this, R.string.regist_fail, Toast.LENGTH_SHORT).show();
					}
				}, netCheck);
	}

	private void doLogin(String phone, String pwd) {
		FlowerHttpClient.post(this, ProtocolService.getLoginUrl(),
				ProtocolService.getInstance(this).getLoginParams(phone, pwd),
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						mSubmitBtn.setEnabled(false);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						mSubmitBtn.setEnabled(true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LOG.d("登录结果：" + response);
						// Only restype 0 logs in. The reply carries the user's fields at top level.
						if (response != null && response.optInt("restype") == 0) {
							// The whole response is parsed, since the user's fields sit at its top
							// level.
							UserInfo user = JSON.parseObject(response.toString(), UserInfo.class);
							// The user is saved in the database first, then set on the application
							// and on loginUser by BaseActivity.login.
							FlowerDBService.instance(LoginActivity.this).login(user);
							login(user);
							Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
							// Example: target "MineActivity" opens the main screen at tab 4 before
							// closing; a null or different target only closes, which returns to
							// the screen that opened this one.
							if (TextUtils.equals(target, MineActivity.class.getSimpleName())) {
								MainActivity.actionMainActivity(LoginActivity.this, 4);
							}
							finish();
						} else {
							showMessage(response, R.string.login_fail);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
					}
				}, netCheck);
	}

	/**
	 * Shows the server's "message", or the given text when there is none.
	 */
	private void showMessage(JSONObject response, int defaultText) {
		// Example: a null response or {"message":""} falls back to the given default string.
		String message = response != null ? response.optString("message") : "";
		if (TextUtils.isEmpty(message)) {
			message = getString(defaultText);
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created with the activity and shared by the register and login requests; it only reports a
	 * missing connection.
	 */
	private OnCheckNetCallBack netCheck = new OnCheckNetCallBack() {

		@Override
		public void checkNet(boolean isConnect) {
			if (!isConnect) {
				Toast.makeText(LoginActivity.this, R.string.no_net_connet, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
