/*
 * Holds the order screen: a ViewPager of four OrderListFragment pages, each given an "orderState"
 * argument, under four CheckBox tabs. A tab click only moves the pager, and tab colors and checks
 * are set only from the page-change listener's onPageSelected. Every page is kept loaded off
 * screen, and the title's left button closes the screen.
 */
package com.miviren.flower.activity.order;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.miviren.flower.R;
import com.miviren.flower.activity.BaseFragmentActivity;
import com.miviren.flower.adapter.ProductDetailAdapter;
import com.miviren.flower.utils.ScreenManager;

import java.util.ArrayList;
import java.util.List;

public class MineOrderMainActivity extends BaseFragmentActivity {

	private CheckBox tab_all;
	private CheckBox tab_unpay;
	private CheckBox tab_unrecevice;
	private CheckBox tab_finished;
	private ViewPager mOrderListPager;
	private FragmentManager mFragmentManager;
	private List<Fragment> mOrderFragments;
	/**
	 * Pager positions 0 to 3 hold these in declaration order, with orderState 0, 1, 3 and 5; for
	 * example, position 2 lists state 3.
	 */
	private OrderListFragment mAllOrderListFragment,mUnpayFragment,mUnreceviceFragment,mFinishFragment;

	@Override
	public void initView() {
		setContentView(R.layout.activity_mine_order_main);
		ScreenManager.getScreenManager().addOrderMain(this);
		tab_all =(CheckBox) findViewById(R.id.tab_all);
		tab_unpay =(CheckBox) findViewById(R.id.tab_unpay);
		tab_unrecevice =(CheckBox) findViewById(R.id.tab_unrecevice);
		tab_finished = (CheckBox) findViewById(R.id.tab_finished);
		
		mOrderListPager =(ViewPager) findViewById(R.id.order_list_pager);
		
		// Each fragment gets its own Bundle because setArguments keeps the Bundle it is given, so
		// a shared one would leave every page with the last orderState.
		Bundle bundle1 = new Bundle();
		Bundle bundle2 = new Bundle();
		Bundle bundle3 = new Bundle();
		Bundle bundle4 = new Bundle();
		
		mOrderFragments = new ArrayList<Fragment>();
		mAllOrderListFragment=new OrderListFragment();
		mUnpayFragment = new OrderListFragment();
		mUnreceviceFragment=new OrderListFragment();
		mFinishFragment = new OrderListFragment();
		
		bundle1.putInt("orderState", 0);//全部订单
		mAllOrderListFragment.setArguments(bundle1);
		
		bundle2.putInt("orderState", 1);//未付款订单
		mUnpayFragment.setArguments(bundle2);
		
		bundle3.putInt("orderState", 3);//未收货订单
		mUnreceviceFragment.setArguments(bundle3);
		
		bundle4.putInt("orderState", 5);//已完成
		mFinishFragment.setArguments(bundle4);
		
		mOrderFragments.add(mAllOrderListFragment);
		mOrderFragments.add(mUnpayFragment);
		mOrderFragments.add(mUnreceviceFragment);
		mOrderFragments.add(mFinishFragment);
		
		mFragmentManager=getSupportFragmentManager();
		ProductDetailAdapter pagerAdapter = new ProductDetailAdapter(mFragmentManager, mOrderFragments);
		mOrderListPager.setAdapter(pagerAdapter);
		// The listener is attached before the setCurrentItem calls so they reach onPageSelected.
		mOrderListPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Moving to 1 and back to 0 makes the final call a real page change, so onPageSelected(0)
		// runs and styles the first tab. A lone setCurrentItem(0) on a pager already at 0 would
		// not call the listener.
		mOrderListPager.setCurrentItem(1);
		mOrderListPager.setCurrentItem(0);
		// The limit equals the adapter's page count, so every other page stays loaded while one is
		// shown.
		mOrderListPager.setOffscreenPageLimit(pagerAdapter.getCount());		
	}

	@Override
	public void setTitle() {
		titleLayer = (RelativeLayout) findViewById(R.id.order_title);
		super.setTitle();
	}

	@Override
	public void initTitle() {
		titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleText.setText(R.string.mine_order);
		titleText.setVisibility(View.VISIBLE);
		titleRightBtn.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setListener() {
		titleLeftBtn.setOnClickListener(this);
		
		tab_all.setOnClickListener(this);
		tab_unpay.setOnClickListener(this);
		tab_unrecevice.setOnClickListener(this);
		tab_finished.setOnClickListener(this);
	}
	
	/**
	 * Each of the four set*TabSelect methods paints its own tab green and the other three grey,
	 * and leaves only that box checked; onPageSelected is their only caller.
	 */
	private void setAllTabSelect(){
		tab_all.setTextColor(Color.parseColor("#33a669"));//绿色
		tab_unpay.setTextColor(Color.parseColor("#7e7e7e"));
		tab_unrecevice.setTextColor(Color.parseColor("#7e7e7e"));
		tab_finished.setTextColor(Color.parseColor("#7e7e7e"));
		
		tab_all.setChecked(true);
		tab_unpay.setChecked(false);
		tab_unrecevice.setChecked(false);
		tab_finished.setChecked(false);
	}
	
	private void setUnpayTabSelect(){
		tab_all.setTextColor(Color.parseColor("#7e7e7e"));
		tab_unpay.setTextColor(Color.parseColor("#33a669"));//绿色
		tab_unrecevice.setTextColor(Color.parseColor("#7e7e7e"));
		tab_finished.setTextColor(Color.parseColor("#7e7e7e"));
		
		tab_unpay.setChecked(true);
		tab_all.setChecked(false);
		tab_unrecevice.setChecked(false);
		tab_finished.setChecked(false);
	}
	
	private void setUnReceviceTabSelect(){
		tab_all.setTextColor(Color.parseColor("#7e7e7e"));
		tab_unpay.setTextColor(Color.parseColor("#7e7e7e"));
		tab_unrecevice.setTextColor(Color.parseColor("#33a669"));//绿色
		tab_finished.setTextColor(Color.parseColor("#7e7e7e"));
		
		tab_unrecevice.setChecked(true);
		tab_unpay.setChecked(false);
		tab_finished.setChecked(false);
		tab_all.setChecked(false);
	}
	
	private void setFinishTabSelect(){
		tab_all.setTextColor(Color.parseColor("#7e7e7e"));
		tab_unpay.setTextColor(Color.parseColor("#7e7e7e"));
		tab_unrecevice.setTextColor(Color.parseColor("#7e7e7e"));
		tab_finished.setTextColor(Color.parseColor("#33a669"));//绿色
		
		tab_finished.setChecked(true);
		tab_all.setChecked(false);
		tab_unpay.setChecked(false);
		tab_unrecevice.setChecked(false);
	}
	
	@Override
	public void click(View v) {
		if(v instanceof CheckBox){
			((CheckBox) v).setChecked(true);
		}
		switch(v.getId()){
		// Clicks only move the pager. Colors and checks follow from onPageSelected, so swipes and
		// clicks update the tabs the same way; a tap on the tab already shown keeps it checked.
		case R.id.tab_all:
			//1.更换tab的颜色
			//2.显示对应的列表内容
			mOrderListPager.setCurrentItem(0);
			
			break;
		case R.id.tab_unpay:
			//1.更换tab的颜色
			//2.显示对应的列表内容
			mOrderListPager.setCurrentItem(1);
			break;
		case R.id.tab_unrecevice:
			//1.更换tab的颜色
			//2.显示对应的列表内容
			mOrderListPager.setCurrentItem(2);
			break;
		case R.id.tab_finished://已完成
			//1.更换tab的颜色
			//2.显示对应的列表内容
			mOrderListPager.setCurrentItem(3);

			break;
		// The left title button is the back arrow made visible in initTitle; it just closes the
		// screen.
		case R.id.title_left_btn:
			finish();
			break;
		
		}
	}
	
	/**
	 * Only onPageSelected does any work; the scroll callbacks are empty.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int index) {
			
		}

		@Override
		public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int index) {
			// Each index selects the tab at the same position in the bar, and an index outside 0
			// to 3 matches no case and leaves the tabs unchanged.
			switch(index){
			case 0://全部
				setAllTabSelect();
				break;
			case 1://订单未付款
				setUnpayTabSelect();
				break;
			case 2://订单未收货
				setUnReceviceTabSelect();
				break;
			case 3://订单已完成
				setFinishTabSelect();
				break;
			}
		}
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
