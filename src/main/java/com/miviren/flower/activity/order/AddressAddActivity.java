/*
 * Builds the form for a delivery address and sends it to the server. initData reads the extras,
 * fills the province spinner from the bundled ChinaCity.db, and in edit mode splits the stored
 * address to pre-fill every field. loadCities keeps mCities in step with the selected province,
 * and the province spinner listener calls it on each choice. save checks the fields and the login,
 * then calls updateAddress for an edit or posts the add request. Both paths report through
 * saveHandler and netCheck.
 */
package com.miviren.flower.activity.order;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.bean.AddressBean;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.db.AssetsDatabaseManager;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Adds ("operation" 1) or edits ("operation" 2, with the AddressBean "address") a delivery address.
 * Province and city are picked from ChinaCity.db, as on CityListActivity; district and detail are
 * typed. The address is sent as "province-city-district-" followed by the detail, the form
 * OrderPreViewActivity splits on "-". A save accepted by the server ends with result code 200, which
 * makes AddressListActivity reload.
 */
public class AddressAddActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

	/**
	 * District and detail are typed; province and city come from the two spinners.
	 */
	private EditText mNameEdit, mPhoneEdit, mDistrictEdit, mDetailEdit;
	private Spinner mProvinceSpinner, mCitySpinner;
	private CheckBox mDefaultCheck;

	private SQLiteDatabase mDataBase;
	/**
	 * These two lists back the spinner adapters, so they are changed in place and not replaced.
	 */
	private List<String> mProvinces = new ArrayList<String>();
	private List<String> mCities = new ArrayList<String>();
	/** Province whose cities mCitySpinner shows. */
	private String mCityProvince;

	/** 1 增加, 2 修改 */
	private int operation;
	/** The address being edited; null when adding. */
	private AddressBean mAddress;

	@Override
	public void initView() {
		setContentView(R.layout.activity_address_add);
		mNameEdit = (EditText) findViewById(R.id.address_add_name);
		mPhoneEdit = (EditText) findViewById(R.id.address_add_phone);
		mProvinceSpinner = (Spinner) findViewById(R.id.address_add_province);
		mCitySpinner = (Spinner) findViewById(R.id.address_add_city);
		mDistrictEdit = (EditText) findViewById(R.id.address_add_district);
		mDetailEdit = (EditText) findViewById(R.id.address_add_detail);
		mDefaultCheck = (CheckBox) findViewById(R.id.address_add_default);
	}

	@Override
	public void setTitle() {
		titleLayer = (RelativeLayout) findViewById(R.id.address_add_title);
		super.setTitle();
	}

	@Override
	public void initTitle() {
		titleText.setVisibility(View.VISIBLE);
		titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setBackgroundResource(R.color.transparent);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setText(R.string.address_add_save);
	}

	@Override
	public void initData() {
		// Defaults to 1 (add) when the extra is absent.
		operation = getIntent().getIntExtra("operation", 1);
		// Edit mode needs both operation 2 and a non-null address; with only one of them the
		// screen acts as add.
		mAddress = getIntent().getParcelableExtra("address");
		titleText.setText(operation == 2 ? R.string.address_edit_title : R.string.address_add_title);

		// The manager is set up with the application context before the database is requested.
		AssetsDatabaseManager.initManager(getApplicationContext());
		mDataBase = AssetsDatabaseManager.getAssetsDatabaseManager().getDatabase("ChinaCity.db");
		// Each row's "name" becomes one province entry, in the order the query returns them.
		Cursor cursor = mDataBase.rawQuery("select * from china_provinces_code", null);
		while (cursor.moveToNext()) {
			mProvinces.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		mProvinceSpinner.setAdapter(newAdapter(mProvinces));
		mCitySpinner.setAdapter(newAdapter(mCities));

		if (operation == 2 && mAddress != null) {
			// The stored form is "province-city-district-detail".
			mNameEdit.setText(mAddress.getName());
			mPhoneEdit.setText(mAddress.getPhone());
			mDefaultCheck.setChecked(mAddress.isDefault());
			// The limit of 4 keeps any "-" inside the detail in the last part. For example,
			// "A-B-C-Room 1-2" splits into "A", "B", "C", "Room 1-2".
			String[] parts = mAddress.getAddress() != null ? mAddress.getAddress().split("-", 4) : new String[0];
			// A province not found in the list leaves the spinner selection as it is; district and
			// detail are still filled below.
			int province = parts.length > 0 ? mProvinces.indexOf(parts[0]) : -1;
			if (province >= 0) {
				mProvinceSpinner.setSelection(province);
				// Cities are loaded before the city is matched, because indexOf searches mCities.
				loadCities(parts[0]);
				if (parts.length > 1 && mCities.indexOf(parts[1]) >= 0) {
					mCitySpinner.setSelection(mCities.indexOf(parts[1]));
				}
			}
			if (parts.length > 2) {
				mDistrictEdit.setText(parts[2]);
			}
			if (parts.length > 3) {
				mDetailEdit.setText(parts[3]);
			}
		} else if (!mProvinces.isEmpty()) {
			// In add mode, the city spinner starts with the cities of the first province.
			loadCities(mProvinces.get(0));
		}
	}

	private ArrayAdapter<String> newAdapter(List<String> list) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Fills the city spinner with the province's cities, as CityListActivity queries them. Does
	 * nothing when that province is already shown, so a pre-filled city is kept.
	 */
	private void loadCities(String province) {
		// Example: when setSelection later reports the province that is already loaded, this
		// returns at once and the chosen city stays.
		if (TextUtils.equals(province, mCityProvince)) {
			return;
		}
		mCityProvince = province;
		// Cleared and refilled in place because the city adapter holds this same list.
		mCities.clear();
		// DISTINCT makes each city appear once, even when several rows share it.
		Cursor cursor = mDataBase.rawQuery("select DISTINCT city  from china_city_code where province=?", new String[] { province });
		while (cursor.moveToNext()) {
			mCities.add(cursor.getString(cursor.getColumnIndex("city")));
		}
		cursor.close();
		((ArrayAdapter<?>) mCitySpinner.getAdapter()).notifyDataSetChanged();
		// After a province change, the first city of the new list is selected.
		mCitySpinner.setSelection(0);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mProvinces because that list backs the province spinner.
		loadCities(mProvinces.get(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void setListener() {
		// The right title button is the save button; BaseActivity.onClick passes its click on to
		// click.
		titleRightBtn.setOnClickListener(this);
		mProvinceSpinner.setOnItemSelectedListener(this);
	}

	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn://保存地址
			save();
			break;
		}
	}

	private void save() {
		String name = mNameEdit.getText().toString().trim();
		String phone = mPhoneEdit.getText().toString().trim();
		// getSelectedItem is null when a spinner has no entries, and TextUtils.isEmpty treats that
		// as empty, so the save is refused.
		String province = (String) mProvinceSpinner.getSelectedItem();
		String city = (String) mCitySpinner.getSelectedItem();
		String district = mDistrictEdit.getText().toString().trim();
		String detail = mDetailEdit.getText().toString().trim();
		// All six values are required; any empty one shows address_add_empty and nothing is sent.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(province)
				|| TextUtils.isEmpty(city) || TextUtils.isEmpty(district) || TextUtils.isEmpty(detail)) {
			Toast.makeText(this, R.string.address_add_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Login is checked after the fields, so a user sent to LoginActivity returns to a filled
		// form.
		if (!isLogin()) {
			startActivity(new Intent(AddressAddActivity.this, LoginActivity.class));
			return;
		}
		// The builders append the detail to the area with no separator, so the area ends in "-".
		String area = province + "-" + city + "-" + district + "-";
		boolean isDefault = mDefaultCheck.isChecked();
		// An edit sends the existing address id through updateAddress; otherwise a new address is
		// posted.
		if (operation == 2 && mAddress != null) {
			ProtocolService.getInstance(this).updateAddress(this, loginUser.getId(), mAddress.getId(),
					name, phone, area, detail, isDefault, saveHandler, netCheck);
		} else {
			FlowerHttpClient.post(this, ProtocolService.getAddressAddedUrl(),
					ProtocolService.getInstance(this).getAddressAddedParams(loginUser.getId(), name,
							phone, area, detail, String.valueOf(isDefault)), saveHandler, netCheck);
		}
	}

	/**
	 * Created with the activity and shared by the add and update requests.
	 */
	private JsonHttpResponseHandler saveHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			super.onStart();
			// Save stays disabled while a request runs, so one tap sends one request; onFinish
			// enables it again.
			titleRightBtn.setEnabled(false);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			titleRightBtn.setEnabled(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			LOG.d("保存地址的结果：" + response);
			if (response != null && response.optInt("restype") == 0) {
				Toast.makeText(AddressAddActivity.this, R.string.address_add_ok, Toast.LENGTH_SHORT).show();
				// The result code is set before finish so the caller receives it.
				setResult(200);
				finish();
			} else {
				// A null response or a non-zero restype shows the server's message, or
				// address_add_fail when there is none.
				String message = response != null ? response.optString("message") : "";
				Toast.makeText(AddressAddActivity.this,
						TextUtils.isEmpty(message) ? getString(R.string.address_add_fail) : message,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// A failed request shows the generic failure text and keeps the form open for another
			// try.
			Toast.makeText(AddressAddActivity.this, R.string.address_add_fail, Toast.LENGTH_SHORT).show();
		}
	};

	private OnCheckNetCallBack netCheck = new OnCheckNetCallBack() {

		@Override
		public void checkNet(boolean isConnect) {
			if (!isConnect) {
				Toast.makeText(AddressAddActivity.this, R.string.no_net_connet, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
