/*
 * Hosts the app's five main screens as tabs in a TabActivity, each tab running its own activity:
 * home, dictionary, communication, cart and mine at indexes 0 to 4. A row of radio buttons drives
 * the tabs through onClick and the selectN helpers, each of which switches the tab and leaves only
 * its own button checked. The tab host, the buttons and the cart badge are static so other screens
 * can switch tabs or refresh the badge without a reference to this activity. Those static methods
 * therefore work only after an instance has run initView. On creation it also loads face text data
 * on a background thread, logs in if no user is logged in, and opens the tab named by the page
 * extra.
 */
package com.miviren.flower.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.readystatesoftware.viewbadger.BadgeView;
import com.miviren.flower.R;
import com.miviren.flower.activity.bbs.TopicListActivity;
import com.miviren.flower.activity.cart.ShoppingCartActivity;
import com.miviren.flower.activity.knowledge.KnowLedgeListActivity;
import com.miviren.flower.activity.mine.MineActivity;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.face.FaceConversionUtil;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends TabActivity implements View.OnClickListener {

	/**
	 * These static view references are set by initView and shared by every static method below;
	 * they point at the views of the most recently created instance.
	 */
	private static RadioGroup mRadioGroup;
	private static TabHost tabHost;
	private TabHost.TabSpec tabSpec;
	private static RadioButton tab_home;
	private static RadioButton tab_dictionary;
	private static RadioButton tab_communication;
	private static RadioButton tab_cart;
	private static RadioButton tab_mine;

	private final RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.tab_cart:

				break;

			case R.id.tab_home:
				tabHost.setCurrentTab(0);
				tab_cart.setChecked(false);
				tab_communication.setChecked(false);
				tab_dictionary.setChecked(false);
				tab_mine.setChecked(false);
				break;

			case R.id.tab_dictionary:
				tabHost.setCurrentTab(1);
				tab_cart.setChecked(false);
				tab_home.setChecked(false);
				tab_communication.setChecked(false);
				tab_mine.setChecked(false);
				break;

			case R.id.tab_communication:
				tabHost.setCurrentTab(2);
				tab_cart.setChecked(false);
				tab_home.setChecked(false);
				tab_dictionary.setChecked(false);
				tab_mine.setChecked(false);
				break;

			case R.id.tab_mine:
				tabHost.setCurrentTab(4);
				tab_cart.setChecked(false);
				tab_home.setChecked(false);
				tab_communication.setChecked(false);
				tab_dictionary.setChecked(false);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Badge drawn over the cart button; cartCountShow sets its number and visibility.
	 */
	public static BadgeView mCartCount;

	/**
	 * Switches the tab on the existing instance first, then starts MainActivity with the same
	 * index in the page extra, which onCreate reads; an index outside 0 to 4 changes no tab but is
	 * still passed on.
	 */
	public static void actionMainActivity(Context ctx,int indexPage){
		 
			switch (indexPage) {
			case 0:
				select1();
				break;

			case 1:
				select2();
				break;

			case 2:
				select3();
				break;
			case 3:
				select4();
				break;

			case 4:
				select5();
				break;

			default:
				break;
			}
			 
		ctx.startActivity(new Intent(ctx, MainActivity.class).putExtra("page", indexPage));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		setListener();
		// Face text loading runs off the main thread so onCreate is not held up by it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(MainActivity.this.getApplication());
			}
		}).start();

		// Starts a login only when the application reports no logged-in user.
		if (FlowerApplication.getInstance().isLogin() == null) {
			FlowerApplication.getInstance().login();
		}
		// A missing page extra defaults to 0, the home tab; any other unknown value keeps the home
		// tab that initView already selected.
		int indexPage = getIntent().getIntExtra("page", 0);
		switch (indexPage) {
		case 0:
			select1();
			break;

		case 1:
			select2();
			break;

		case 2:
			select3();
			break;
		case 3:
			select4();
			break;

		case 4:
			select5();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge is refreshed on each resume so cart changes made on other screens show up when
		// returning here.
		cartCountShow(this);
		MobclickAgent.onResume(this, Utils.getUmengKey(this), Utils.getChannel(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void setListener() {
		tab_cart.setOnClickListener(this);
		tab_home.setOnClickListener(this);
		tab_communication.setOnClickListener(this);
		tab_dictionary.setOnClickListener(this);
		tab_mine.setOnClickListener(this);

	}

	/**
	 * Reads the cart count from the local database: a positive count such as 3 leaves a badge
	 * reading 3, while 0 hides the badge.
	 */
	public static void cartCountShow(Context c) {
		int count = FlowerDBService.instance(c).queryCount();
		mCartCount.setText(String.valueOf(count));
		mCartCount.show();
		if (count > 0) {
			mCartCount.setText(String.valueOf(count));
			mCartCount.show();
		} else {
			mCartCount.hide();
		}
	}

	private void initView() {
		tabHost = getTabHost();
		LOG.d("dennis", "tabHost  == null ?" + (tabHost == null));
		// Tabs are added in this order, which fixes the indexes used by setCurrentTab in the
		// select helpers.
		tabSpec = tabHost.newTabSpec("home").setIndicator("Home").setContent(new Intent(this, HomeActivity.class));
		tabHost.addTab(tabSpec);
		tabSpec = tabHost.newTabSpec("dictionary").setIndicator("Dictionary").setContent(new Intent(this, KnowLedgeListActivity.class));
		tabHost.addTab(tabSpec);
		tabSpec = tabHost.newTabSpec("communication").setIndicator("Communication").setContent(new Intent(this, TopicListActivity.class));
		tabHost.addTab(tabSpec);
		tabSpec = tabHost.newTabSpec("cart").setIndicator("Cart").setContent(new Intent(this, ShoppingCartActivity.class));
		tabHost.addTab(tabSpec);
		tabSpec = tabHost.newTabSpec("mine").setIndicator("Mine").setContent(new Intent(this, MineActivity.class));
		tabHost.addTab(tabSpec);

		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		tab_cart = (RadioButton) findViewById(R.id.tab_cart);
		tab_home = (RadioButton) findViewById(R.id.tab_home);
		tab_communication = (RadioButton) findViewById(R.id.tab_communication);
		tab_dictionary = (RadioButton) findViewById(R.id.tab_dictionary);
		tab_mine = (RadioButton) findViewById(R.id.tab_mine);
		tabHost.setCurrentTabByTag("home");
		// The badge is created after the buttons are found because it attaches to tab_cart.
		mCartCount = new BadgeView(this, tab_cart);

		mCartCount.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		mCartCount.setOnClickListener(this);

		tab_home.setOnClickListener(this);
		tab_communication.setOnClickListener(this);
		tab_dictionary.setOnClickListener(this);
		tab_mine.setOnClickListener(this);
		tab_cart.setOnClickListener(this);
	}

	/**
	 * Each select helper sets the tab index, unchecks the other four buttons and checks its own
	 * last, so exactly one button is checked afterwards.
	 */
	private static void select1() {
		tabHost.setCurrentTab(0);
		tab_cart.setChecked(false);
		tab_communication.setChecked(false);
		tab_dictionary.setChecked(false);
		tab_mine.setChecked(false);
		tab_home.setChecked(true);
	}

	private static void select2() {
		tabHost.setCurrentTab(1);
		tab_cart.setChecked(false);
		tab_home.setChecked(false);
		tab_communication.setChecked(false);
		tab_mine.setChecked(false);
		tab_dictionary.setChecked(true);
	}

	private static void select3() {
		tabHost.setCurrentTab(2);
		tab_cart.setChecked(false);
		tab_home.setChecked(false);
		tab_dictionary.setChecked(false);
		tab_mine.setChecked(false);
		tab_communication.setChecked(true);
	}

	/**
	 * Public, unlike its siblings, so other classes can jump straight to the cart tab; index 3 is
	 * the cart tab, added fourth in initView.
	 */
	public static void select4() {
		tabHost.setCurrentTab(3);
		tab_home.setChecked(false);
		tab_communication.setChecked(false);
		tab_dictionary.setChecked(false);
		tab_mine.setChecked(false);
		tab_cart.setChecked(true);
	}

	private static void select5() {
		tabHost.setCurrentTab(4);
		tab_cart.setChecked(false);
		tab_home.setChecked(false);
		tab_communication.setChecked(false);
		tab_dictionary.setChecked(false);
		tab_mine.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_cart:
			select4();
			break;

		case R.id.tab_home:
			select1();
			break;

		case R.id.tab_dictionary:
			select2();
			break;

		case R.id.tab_communication:
			select3();
			break;

		case R.id.tab_mine:
			select5();
			break;

		default:
			// The cart badge sits over the cart button and opens the cart as well.
			if (v == mCartCount) {
				select4();
			}
			break;
		}

	}
}
