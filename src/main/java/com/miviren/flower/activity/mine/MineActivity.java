/*
 * Shows the personal-center screen. On each resume it switches the login, logout and profile views
 * to match the login state, then, if logged in, posts a profile request and binds the reply to the
 * nickname, integral and avatar views. When the network check reports no connection, it shows the
 * user held by FlowerApplication instead. A downloaded avatar is displayed, its local file path is
 * written into the user, the user is stored through FlowerDBService and login(), and the bitmap is
 * saved on a TaskManager task. Clicks open order, address, publish, favorite, profile, flower and
 * settings screens, and pressing back twice within 2000 ms closes the screen.
 */
package com.miviren.flower.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.activity.order.AddressListActivity;
import com.miviren.flower.activity.order.MineOrderMainActivity;
import com.miviren.flower.activity.settings.SettingsActivity;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.photo.FileUtils;
import com.miviren.flower.photo.Res;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.NetworkStatus;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.TaskManager;
import com.miviren.flower.view.CustomAlertDialogBuilder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as the positive-button listener of the no-network dialog. View clicks are routed by id in
 * click(View).
 */
public class MineActivity extends BaseActivity implements DialogInterface.OnClickListener{

	private RelativeLayout mOrderLayer, mPublishLayer, mFavoriteLayer, mUserInfoLayer, 
		mSetLayer, mAddressLayer,mFlowerLayer;
	private Button mLoginBtn,mLogoutBtn;
	private TextView mNickName, mIntegral;
	private ImageView mAvatar;
	/**
	 * Sent with the user id and the value 1 as the profile request parameters.
	 */
	private String typeid = ProtocolService.TYPE_PROFILE;
	/**
	 * Built once in initView and shown by click whenever a network-bound entry is tapped offline.
	 */
	private Dialog dialog;
	/**
	 * Starts at 0, so the first back press always finds more than 2000 ms elapsed and shows the
	 * toast.
	 */
	private long mExitTime;			//一次退出程序的时间
	/**
	 * Profile currently shown, or null. The order, address, publish and favorite entries test this
	 * field rather than isLogin(), so until a reply or the offline fallback fills it, they open
	 * LoginActivity.
	 */
	private UserInfo mUser; 
	private View parentView;


	@Override
	public void initView() {

		Res.init(this);
		parentView = getLayoutInflater().inflate(R.layout.activity_mine, null);
		setContentView(parentView);
		mOrderLayer = (RelativeLayout) findViewById(R.id.mine_order_layer);
		mPublishLayer = (RelativeLayout) findViewById(R.id.mine_publish_layer);
		mFavoriteLayer = (RelativeLayout) findViewById(R.id.mine_favorite_layer);
		mUserInfoLayer = (RelativeLayout) findViewById(R.id.mine_profile_info_layer);
		mSetLayer = (RelativeLayout) findViewById(R.id.mine_set_layer);
		mAddressLayer = (RelativeLayout) findViewById(R.id.mine_address_layer);
		mFlowerLayer = (RelativeLayout)findViewById(R.id.mine_flower_layer);
		mNickName = (TextView) findViewById(R.id.mine_nick_name);
		mIntegral = (TextView) findViewById(R.id.mine_integral);
		mAvatar = (ImageView) findViewById(R.id.mine_user_avatar);
		mLoginBtn = (Button) findViewById(R.id.mine_login_btn);
		mLogoutBtn = (Button) findViewById(R.id.logout_btn);
		
		
		// Creating the dialog here means it already exists when click calls dialog.show().
		noNetDialog();
		
	}

	@Override
	public void initData() {
	
	}


	/**
	 * Does nothing when logged out. The reply arrives asynchronously through the
	 * JsonHttpResponseHandler, and the OnCheckNetCallBack covers the case of no connection.
	 */
	private void getUserInfo() {
		
		if (isLogin()) {
			String url = ProtocolService.getProfileURL();
			RequestParams params = ProtocolService.getInstance(this).
					getProfileParams(loginUser.getId(), typeid, 1);
			
			FlowerHttpClient.post(MineActivity.this, url, params, new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
				

				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					
					LOG.d("\u8bf7\u6c42\u4e2a\u4eba\u4e2d\u5fc3\u521d\u59cb\u5316\u6570\u636e\u5931\u8d25\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
				};

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					LOG.d("个人中心：" + response);
					
					// Only restype 0 is bound. A null reply or any other code leaves the views and
					// mUser as they were.
					if (response != null && response.optInt("restype") == 0) {
						bindUserData(response);
					} 
				}
			}, new OnCheckNetCallBack() {
				
				@Override
				public void checkNet(boolean isConnect) {		//访问网络失败，读取应用中保存的登录用户数据
					if (!isConnect) {							//若isConnect == true; 即说明成功连接到服务器
						
						// The offline path only copies the application's user into the views. It
						// does not write to the database or call login(), and mUser may end up
						// null here.
						mUser = FlowerApplication.getInstance().user;
						if (mUser != null) {
							LOG.d("头像url：" + mUser.getImg());
							
							ImageLoader.getInstance().displayImage(mUser.getImg(), mAvatar);
							mNickName.setText(mUser.getUsername()); 
							mIntegral.setText(String.valueOf(mUser.getIntegral())); 
						}
					}
					
				}
			});
			
		} 
		
	}
	
	
	
	
	/**
	 * Runs on every resume before getUserInfo and again after logout, so the visible controls
	 * always follow isLogin().
	 */
	private void initUser(){
		
		if(isLogin()){
			mLoginBtn.setVisibility(View.GONE);
			mUserInfoLayer.setVisibility(View.VISIBLE);
			mLogoutBtn.setVisibility(View.VISIBLE);
			
			
		}else{
			
			// Clears the avatar and the cached profile so the previous user's picture and id are not
			// left behind after logout.
			mAvatar.setImageDrawable(null);
			mUser = null;
			mLoginBtn.setVisibility(View.VISIBLE);
			mUserInfoLayer.setVisibility(View.GONE);
			mLogoutBtn.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * 无网络情况下，弹出对话框
	 */
	private void noNetDialog() {
		
		// The positive button is routed to onClick(DialogInterface, int), which only dismisses the
		// dialog.
		dialog = new CustomAlertDialogBuilder(this)
		.setTitle(getString(R.string.dialog_title))
		.setMessage(getString(R.string.no_net_connet))
		.setPositiveButton(getString(R.string.btn_ok), this)
		.create();
	}


	/**
	 * 获取到后台数据后给相应的控件赋值
	 * @param response  
	 */
	private void bindUserData(JSONObject response) {
		// A profile answer that arrives after logout binds nothing.
		if (!isLogin()) {
			return;
		}
		// fastjson maps the whole reply onto UserInfo by field name and replaces the previously
		// shown profile.
		mUser = JSON.parseObject(response.toString(), UserInfo.class);
		if (mUser != null) {
			LOG.d("头像url：" + mUser.getImg());
			
			mNickName.setText(mUser.getUsername()); 
			mIntegral.setText(String.valueOf(mUser.getIntegral())); 

			String headUrl = mUser.getImg();
			// loadImage fetches the image without binding it to a view. Its callbacks run later,
			// which is why each callback checks isLogin() again.
			ImageLoader.getInstance().loadImage(headUrl,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					// Even when the avatar cannot be downloaded, the user is still stored and
					// logged in, keeping the server's image URL, unless they have logged out.
					if (!isLogin()) {
						return;
					}
					// Both the failure and the success path store the same user, so a login is
					// recorded either way. The only difference is whether img keeps the server
					// URL.
					FlowerDBService.instance(MineActivity.this).login(mUser);
					login(mUser);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, 
						final Bitmap loadedImage) {
					// An avatar that arrives after logout is dropped.
					if (!isLogin()) {
						return;
					}
					mAvatar.setImageBitmap(loadedImage);
					final String fileName = String.valueOf(System.currentTimeMillis());
					String path = FileUtils.SDPATH + "/" + fileName +".png";
					mUser.setImg("file://"+path);
				
					// The user is stored with the local path before saveBitmap runs on the
					// TaskManager task.
					FlowerDBService.instance(MineActivity.this).login(mUser);
					login(mUser);
					TaskManager.getInstance().execRunnable(new Runnable() {
						@Override
						public void run() {
							FileUtils.saveBitmap(loadedImage,fileName);
						}
					});
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}
	
	/**
	 * All ten entries share this activity as their listener and are told apart by view id in
	 * click.
	 */
	@Override
	public void setListener() {
		mOrderLayer.setOnClickListener(this);
		mPublishLayer.setOnClickListener(this);
		mFavoriteLayer.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mAvatar.setOnClickListener(this);
		mSetLayer.setOnClickListener(this);
		mAddressLayer.setOnClickListener(this);
		mFlowerLayer.setOnClickListener(this);
		mUserInfoLayer.setOnClickListener(this);
	}

	@Override
	public void click(View v) {

		// Opens a screen or changes the login state depending on which view id was clicked.
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
		case R.id.logout_btn:
			
			//清除登录用户的数据
			if(isLogin())
			{
			// Logout only acts while logged in. It deletes the stored user, empties the favorite
			// table, logs out the application and then calls initUser to hide the profile and
			// logout views.
			FlowerDBService.instance(MineActivity.this).logout(loginUser.getId());
			//清除用户关注池
			FlowerDBService.instance(MineActivity.this).cleanTable("favorite_table");
			mApp.logout();
		initUser();
		
		mUser = null;
			}
			
			
			break;
		case R.id.mine_profile_info_layer:
			// The profile screen receives "activity" and, when mUser is set, five string extras
			// under the keys used below. A null field is sent as an empty string, and without
			// mUser only "activity" is sent.
			Intent intent = new Intent(MineActivity.this , CompleteUserInfo.class);
			intent.putExtra("activity", "MineActivity");
			try{
			if(mUser != null)
			{
				String userName="",sex ="",img ="",horoscope ="",birthday ="";
				if(mUser.getUsername() != null){
					userName=mUser.getUsername();
				}
				if(mUser.getSex() != null){
					sex = mUser.getSex();
				}
				if(mUser.getImg() != null){
					img = mUser.getImg();
				}
				if(mUser.getHoroscope() != null){
					horoscope = mUser.getHoroscope();
				}
				if(mUser.getBirthday() !=null){
					birthday = mUser.getBirthday();
				}
				intent.putExtra("username", userName);
			intent.putExtra("sex", sex);
			intent.putExtra("picpath", img);
			intent.putExtra("xingzuo", horoscope);
			intent.putExtra("brithday", birthday);
			}
			}catch(Exception e){
			}
			
			startActivity(intent);
			break;
		case R.id.mine_user_avatar:
			// A logged-out avatar tap goes straight to LoginActivity, without the network check
			// that the login button makes.
			if (!isLogin()) {
				startActivity(new Intent(this, LoginActivity.class));
				break;
			}
			Intent intentAvatar = new Intent(MineActivity.this , CompleteUserInfo.class);
			intentAvatar.putExtra("activity", "MineActivity");
			try{
			if(mUser != null)
			{
				String userName="",sex ="",img ="",horoscope ="",birthday ="";
				if(mUser.getUsername() != null){
					userName=mUser.getUsername();
				}
				if(mUser.getSex() != null){
					sex = mUser.getSex();
				}
				if(mUser.getImg() != null){
					img = mUser.getImg();
				}
				if(mUser.getHoroscope() != null){
					horoscope = mUser.getHoroscope();
				}
				if(mUser.getBirthday() !=null){
					birthday = mUser.getBirthday();
				}
				intentAvatar.putExtra("username", userName);
			intentAvatar.putExtra("sex", sex);
			intentAvatar.putExtra("picpath", img);
			intentAvatar.putExtra("xingzuo", horoscope);
			intentAvatar.putExtra("brithday", birthday);
			}
			}catch(Exception e){
				
			}
			
			startActivity(intentAvatar);
			break;
			
		case R.id.mine_login_btn:
			
			// Login is only offered while online; offline the no-network dialog appears instead.
			if (NetworkStatus.isNetWorking(getApplicationContext())) {
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivity(intentLogin);
			} else{
				dialog.show();
			}
			
			break;
		case R.id.mine_order_layer:
			if (NetworkStatus.isNetWorking(getApplicationContext())) {
				// Online but without a loaded profile, the order screen is replaced by
				// LoginActivity. Address, publish and favorite follow the same pattern.
				if (mUser != null) {					//若已处于登录成功状态
					Intent intentOrder = new Intent(this, MineOrderMainActivity.class);
					intentOrder.putExtra("userid", mUser.getId());
					startActivity(intentOrder);

				} else {
					Intent intentLogin = new Intent(this, LoginActivity.class);
					startActivity(intentLogin);
				}
			} else{
				dialog.show();
			}
			
			
			break;
		case R.id.mine_address_layer:
			
			if (NetworkStatus.isNetWorking(getApplicationContext())) {
				if (mUser != null) {					//若已处于登录成功状态
					Intent intentAddress = new Intent(this, AddressListActivity.class);
					startActivity(intentAddress);
				} else {
					Intent intentLogin = new Intent(this, LoginActivity.class);
					startActivity(intentLogin);
				}
			} else{
				dialog.show();
			}
			
			break;
		case R.id.mine_publish_layer:
			if (NetworkStatus.isNetWorking(getApplicationContext())) {
				if (mUser != null) {
					LOG.d("登录用户信息： " + mUser.toString());
					Intent intentPublish = new Intent(this, MinePublishActivity.class);		//鲜花发表
					// Passes the whole UserInfo object as an extra, which requires it to be
					// Serializable or Parcelable.
					intentPublish.putExtra("mUser", mUser);
					startActivity(intentPublish);
				} else {
					Intent intentLogin = new Intent(this, LoginActivity.class);
					startActivity(intentLogin);
				}
			} else {
				dialog.show();
			}
			break;
		case R.id.mine_favorite_layer:
			
			if (NetworkStatus.isNetWorking(getApplicationContext())) {
				if (mUser != null) {
					Intent intentFavorite = new Intent(this, MineFavoriteActivity.class);
					intentFavorite.putExtra("userid", mUser.getId());
					startActivity(intentFavorite);
				} else {
					Intent intentLogin = new Intent(this, LoginActivity.class);
					startActivity(intentLogin);
				}
			} else {
				dialog.show();
			}
			
			break;
			
			
			
		// The flower list and settings open without any network or login check.
		case R.id.mine_flower_layer:
			Intent flowerIntent = new Intent(this,MineFlowerListActivity.class);
			startActivity(flowerIntent);
			break;
		case R.id.mine_set_layer:
			Intent intentSet = new Intent(this, SettingsActivity.class);
			startActivity(intentSet);
			break;
		}
	}

	
	@Override
	public void setTitle() {
		// Points titleLayer at this screen's title view before the base setTitle runs.
		titleLayer = (RelativeLayout) findViewById(R.id.mine_title);
		super.setTitle();
	}
	
	@Override
	public void initTitle() {
		// The title shows only the center text, with both side buttons hidden.
		titleLeftBtn.setVisibility(View.GONE);
		titleText.setText(R.string.mine_center);
		titleText.setVisibility(View.VISIBLE);
		titleRightBtn.setVisibility(View.GONE);
	}

	/**
	 * Runs initUser before getUserInfo, so the views reflect the current state before any reply
	 * arrives. Returning from login therefore triggers a fresh fetch.
	 */
	protected void onResume() {
		super.onResume();
		initUser();
		getUserInfo();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Worked example: a press at 5000 ms shows the toast and stores 5000. A press at 6500
			// ms (gap 1500) finishes the screen, while a press at 7500 ms (gap 2500) shows the
			// toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(
						MineActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime =System.currentTimeMillis();  
			
			} else{
				finish();
			}
			// Back is always consumed here, and every other key goes to the superclass.
			flag = true;
		} else{
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog's only button just closes it.
		dialog.dismiss();
	}

}
