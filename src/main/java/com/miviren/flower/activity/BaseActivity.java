package com.miviren.flower.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.flower.R;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.Utils;
import com.miviren.flower.view.SearchView;
import com.umeng.analytics.MobclickAgent;

/**
 * Base for the plain activities, the twin of BaseFragmentActivity. onCreate pushes the activity
 * onto the application's activity stack, and onDestroy pops it. In between, onCreate runs
 * initView, setTitle, initTitle, initData and setListener in that order. The title back button
 * finishes the activity; every other click is passed to click(View).
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	public Context ctx;

	public FlowerApplication mApp;

	public RelativeLayout titleLayer;

	public TextView titleText;
	public ImageView titleLeftBtn;
	public Button titleRightBtn;
	public ImageView titleRightImg;
	public SearchView titleSearch;

	public boolean hasTitle;

	/** 当前登录用户信息 */
	public UserInfo loginUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.d("当前页面：" + this.getClass().getSimpleName());
		// 获取全局Context对象
		ctx = this;
		// 实例化全局Application对象
		mApp = (FlowerApplication) getApplication();
		// 加入Activity栈
		mApp.getActivityManager().pushActivity(this);

		// The title bar is skipped only for a class whose simple name is exactly "SplashActivity",
		// which has none.
		if (TextUtils.equals("SplashActivity", this.getClass().getSimpleName())) {
			hasTitle = false;
		} else {
			hasTitle = true;
		}

		// 初始化布局
		initView();
		// 标题布局
		setTitle();
		// 初始化标题栏
		initTitle();
		// 初始化数据
		initData();

		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this, Utils.getUmengKey(this), Utils.getChannel(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApp.getActivityManager().popActivity(this);
	}

	/**
	 * 初始化布局
	 */
	public abstract void initView();

	/**
	 * 设置标题
	 */
	public void setTitle() {
		// titleLayer must be assigned before this runs; the title views are looked up inside it.
		if (hasTitle) {
			// 标题文字
			titleText = (TextView) titleLayer.findViewById(R.id.title_text);
			// 标题左侧按钮
			titleLeftBtn = (ImageView) titleLayer.findViewById(R.id.title_left_btn);
			titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
			titleLeftBtn.setOnClickListener(this);
			// 标题右侧按钮
			titleRightBtn = (Button) titleLayer.findViewById(R.id.title_right_btn);
			// The image button on the right
			titleRightImg = (ImageView) titleLayer.findViewById(R.id.title_right_img);
			// 搜索输入框
			titleSearch = (SearchView) titleLayer.findViewById(R.id.title_search_edit);
		}
	}

	/**
	 * 初始化标题栏
	 */
	public abstract void initTitle();

	/**
	 * 初始化数据
	 */
	public abstract void initData();

	/**
	 * 为控件设置监听
	 */
	public abstract void setListener();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_left_btn:
			finish();
			break;

		default:
			click(v);
			break;
		}
	}

	/**
	 * 点击事件
	 */
	public abstract void click(View v);

	/**
	 * Whether a user is logged in. It also sets loginUser to that user (null when none).
	 */
	public boolean isLogin() {
		loginUser = mApp.isLogin();
		return loginUser != null;
	}

	/**
	 * Makes the user the application's current user and this screen's loginUser.
	 */
	public void login(UserInfo user) {
		mApp.login(user);
		loginUser = user;
	}
}
