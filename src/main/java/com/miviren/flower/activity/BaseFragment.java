/*
 * Abstract base for the app's support-library fragments. onCreateView builds the root view through
 * the three-argument initView, then calls setTitle and initTitle. onViewCreated follows with the
 * no-argument initView, initData and setListener, so subclasses fill in those hooks in that order.
 * The title widgets are looked up only when a subclass has set hasTitle to true and has supplied
 * titleLayer beforehand.
 */
package com.miviren.flower.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.flower.R;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.UserInfo;

public abstract class BaseFragment extends Fragment {
	public Context ctx;

	public FlowerApplication mApp;

	public RelativeLayout titleLayer;

	public TextView titleText;
	public ImageView titleLeftBtn;
	public Button titleRightBtn;
	public EditText titleSearch;

	/**
	 * Defaults to false and nothing here sets it, so setTitle finds no title views unless a
	 * subclass turns it on before onCreateView runs.
	 */
	public boolean hasTitle;

	/** 当前登录用户信息 */
	public UserInfo loginUser;

	public View parentView;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 初始化布局
		parentView = initView(inflater, container, savedInstanceState);
		// 标题布局
		setTitle();
		// 初始化标题栏
		initTitle();

		return parentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//初始化View
		initView();
		// 初始化数据
		initData();
		//初始化监听
		setListener();
	}

	/**
	 * 初始化布局，返回根View
	 */
	public abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	/**
	 * 初始化控件
	 */
	public abstract void initView( );

	/**
	 * 设置标题
	 */
	public void setTitle() {
		// Runs after the three-argument initView, so a subclass can assign titleLayer there; with
		// hasTitle true and titleLayer still null, the lookups below throw a NullPointerException.
		if (hasTitle) {
			// 标题文字
			titleText = (TextView) titleLayer.findViewById(R.id.title_text);
			// 标题左侧按钮
			titleLeftBtn = (ImageView) titleLayer.findViewById(R.id.title_left_btn);
			titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
			titleLeftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The back arrow closes the whole hosting activity, not just this fragment.
					getActivity().finish();
				}
			});
			// 标题右侧按钮
			titleRightBtn = (Button) titleLayer.findViewById(R.id.title_right_btn);
			// 搜索输入框
			titleSearch = (EditText) titleLayer.findViewById(R.id.title_search_edit);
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
	 
	public abstract void setListener();

	/**
	 * 返回当前登录用户的用户信息
	 */
	public UserInfo isLogin() {
		// Refreshes loginUser from the application on each call; returns null when mApp is unset
		// or no user is logged in.
		if (mApp != null) {
			loginUser = mApp.isLogin();
			if (loginUser != null) {
				return loginUser;
			}
		}
		return null;
	}
}
