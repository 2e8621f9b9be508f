package com.miviren.flower.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.miviren.flower.R;
import com.miviren.flower.adapter.CityListAdapter;
import com.miviren.flower.bean.LocateCity;
import com.miviren.flower.db.AssetsDatabaseManager;
import com.miviren.flower.utils.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * Lets the user pick a city from a two-level list built from the bundled ChinaCity.db asset
 * database, with provinces as the groups and their cities as the children. initData fills two
 * parallel lists, groupCityList and itemList, whose indexes must stay aligned because the child
 * click reads both with the same group position. Choosing a city stores the city and province
 * names in shared preferences and finishes with result code 100 for the caller to pick up.
 */
public class CityListActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ExpandableListView mCityList;
	private ArrayList<LocateCity> groupCityList = new ArrayList<LocateCity>();
	/**
	 * Entry i holds the cities of province i in groupCityList.
	 */
	private ArrayList<ArrayList<LocateCity>> itemList = new ArrayList<ArrayList<LocateCity>>();
	private CityListAdapter adapter;

	@Override
	public void initView() {
		setContentView(R.layout.activity_city_list);
		mCityList = (ExpandableListView) findViewById(R.id.city_listview);

		mCityList.setGroupIndicator(null);
		mCityList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true below stops the list's own expand handling, so this loop acts as
				// an accordion: every other group is collapsed and the tapped group toggles,
				// leaving at most one open. For example, tapping group 2 while group 0 is open
				// collapses 0 and expands 2 without animation.
				int count = parent.getExpandableListAdapter().getGroupCount();
				for (int i = 0; i < count; i++) {
					if (groupPosition != i) {// 关闭其他分组
						parent.collapseGroup(i);
					} else {
						if (parent.isGroupExpanded(groupPosition)) {
							parent.collapseGroup(i);
						} else {
							parent.expandGroup(groupPosition, false);
						}
					}
				}
				return true;// 自己控制伸缩
			}
		});
		mCityList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				LocateCity groupCity = groupCityList.get(groupPosition);
				LocateCity city = itemList.get(groupPosition).get(childPosition);

				// 城市名
				SharedPreferencesUtil.getInstance(CityListActivity.this).putString("current_district", city.name);

				// 省份名
				SharedPreferencesUtil.getInstance(CityListActivity.this).putString("current_city", groupCity.name);

				Intent intent = new Intent();
				// The result carries no extras; the caller must read the chosen names back from
				// shared preferences.
				CityListActivity.this.setResult(100, intent);
				CityListActivity.this.finish();
				return true;
			}
		});
	}

	@Override
	public void initData() {

		Cursor cursor = null;
		try {
			AssetsDatabaseManager.initManager(getApplicationContext());
			AssetsDatabaseManager mg = AssetsDatabaseManager.getAssetsDatabaseManager();
			SQLiteDatabase mDataBase = mg.getDatabase("ChinaCity.db");
			cursor = mDataBase.rawQuery("select * from china_provinces_code", null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				LocateCity locateCity = new LocateCity();
				locateCity.id = id;
				locateCity.name = name;
				ArrayList<LocateCity> childCityList = new ArrayList<LocateCity>();
				// For each province row a second query lists its distinct cities; a city named the
				// same as its province is left out, so a province whose only city has that name
				// gets an empty child list.
				Cursor cityCursor = mDataBase.rawQuery("select DISTINCT city  from china_city_code where province=?", new String[] { name });
				while (cityCursor.moveToNext()) {
					// Child ids are always 0; only the names are read when a city is picked.
					int cityid = 0;
					String cityname = cityCursor.getString(cityCursor.getColumnIndex("city"));
					LocateCity city = new LocateCity();
					city.id = cityid;
					city.name = cityname;

					// 与省份同名的城市不加入列表
					if (!cityname.equals(name))
						childCityList.add(city);
				}

				// The child list is added just before its province, so both lists grow by one per
				// row and stay index-aligned.
				itemList.add(childCityList);
				cityCursor.close();
				groupCityList.add(locateCity);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// The adapter is set even after a failure above, showing whatever rows were loaded,
		// possibly none.
		adapter = new CityListAdapter(this, groupCityList, itemList);
		mCityList.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		titleLeftBtn.setOnClickListener(this);
	}

	@Override
	public void click(View v) {
		switch (v.getId()) {

		case R.id.title_left_btn:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void setTitle() {
		// titleLayer must be assigned before super.setTitle looks up the title children inside it.
		titleLayer = (RelativeLayout) findViewById(R.id.city_title);
		super.setTitle();
	}

	@Override
	public void initTitle() {
		titleText.setText(R.string.city_title);
		titleText.setVisibility(View.VISIBLE);

		titleLeftBtn.setVisibility(View.VISIBLE);
		titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);

		titleRightBtn.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
