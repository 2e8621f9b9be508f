/*
 * Shows the logged-in user's saved addresses and lets them add, edit, delete, choose one or make
 * one the default. initData starts a chain of two requests. The default-address lookup runs first,
 * and whether it succeeds or fails it starts the address-list request, whose success handler
 * builds the rows through setAdapter. Rows are AddressBean objects whose default flag is changed
 * locally before the server is told. Adding and editing happen in AddressAddActivity, and a result
 * code of 200 from it repeats the whole load; choosing or deleting an address ends this screen
 * with result code 100.
 */
package com.miviren.flower.activity.order;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.adapter.AddressAdapter;
import com.miviren.flower.bean.AddressBean;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.callback.onLoginListener;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements AddressAdapter.onOperaionListener {

	private ListView mAddressListView;

	private AddressAdapter mAdapter;
	
	private List<AddressBean> mAddressList;
	
	/**
	 * The server's default address, taken as the first entry of its list; setAdapter compares rows
	 * to it by id. It is overwritten only when a lookup returns a non-empty list, so a failed
	 * lookup during a reload keeps the earlier value.
	 */
	private AddressBean mDefaultAddress;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_address);
		mAddressListView=(ListView) findViewById(R.id.address_listview);
	}

	@Override
	public void initData() {
		// Without a login no request is sent and only the login screen is started; since
		// startActivity delivers no result, nothing here reloads when it returns.
		if(isLogin()){
			initDefaultAddress();
			
		}else{
			startActivity(new Intent(AddressListActivity.this, LoginActivity.class));
		}
	}
	
	private void initDefaultAddress() {
		String url = ProtocolService.getDefaultAddress();
		// Reads loginUser's id, so this is reached only from initData after isLogin passes.
		RequestParams params  = ProtocolService.getInstance(this).getDefaultAddressParams(loginUser.getId());
		FlowerHttpClient.post(AddressListActivity.this, url, params, new JsonHttpResponseHandler(){
			
			@Override
			public void onStart() {
				super.onStart();
				LOG.d("dennis", "获取默认地址onStart()");
			}
			@Override
			public void onFinish() {
				super.onFinish();
				LOG.d("dennis", "获取默认地址onFinish()");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if(errorResponse!=null){
					LOG.d("dennis", "没有默认地址："+errorResponse.toString());
				}
				// Without a default the addresses are still listed.
				initAddressList();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LOG.d("dennis", "获取默认地址的结果： "+String.valueOf(response));
				if(response!=null){
					int restype =response.optInt("restype");
					// Only restype 0 carries a default; any other value leaves mDefaultAddress as
					// it was.
					switch(restype){
					case 0:
						defaultAddress(response);
						break;
					}
					LOG.d("dennis", "获取默认地址："+response.toString());
				}
				// The list load starts after the default lookup, on success or failure, so
				// setAdapter already sees mDefaultAddress when it marks rows.
				initAddressList();
			}
		}, new OnCheckNetCallBack(){
			
			@Override
			public void checkNet(boolean isConnect) {
				
			}
			
		});
	}

	/**
	 * 获取默认地址
	 */
	private void defaultAddress(JSONObject response) {
		// The whole list is parsed but only its first element is kept, so a response with several
		// entries still yields one default.
		ArrayList<AddressBean> list =(ArrayList<AddressBean>) JSON.parseArray(response.optJSONArray("list").toString(), AddressBean.class);
		if(list!=null&&!list.isEmpty()){
			mDefaultAddress = list.get(0);
		}
	}

	private void initAddressList() {
		ProtocolService.getInstance(this).addressList(this, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.d("dennis","个人地址列表："+String.valueOf(response));
				if(response!=null){
					int restype =response.optInt("restype");
					// A non-zero restype keeps the previous mAddressList, and setAdapter below
					// redraws whatever that holds.
					if(restype == 0){
						mAddressList = JSON.parseArray(response.optString("list"), AddressBean.class);
					}
				}
				setAdapter();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				
			}
			
			@Override
			public void onStart() {
				super.onStart();
				
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				
			}
		}, new OnCheckNetCallBack() {

			@Override
			public void checkNet(boolean isConnect) {
				
			}
		}, new onLoginListener(){
			@Override
			public void onLogin(UserInfo user) {
			
			}
		});
	}

	private void setAdapter() {
		// A null or empty list returns without touching the adapter, so any rows already shown
		// stay on screen.
		if(mAddressList!=null&&!mAddressList.isEmpty()){
			
			if(mDefaultAddress!=null){
				String defaultID = mDefaultAddress.getId();
				LOG.d("默认地址ID ="+defaultID);
				// Every row's flag is rewritten, so only rows whose id equals defaultID end up
				// marked; for example, ids a, b, c with default b give false, true, false. When
				// mDefaultAddress is null the flags stay as parsed.
				for(AddressBean address : mAddressList){
					if(TextUtils.equals(address.getId(), defaultID)){
						address.setDefault(true);
					}else{
						address.setDefault(false);
					}
				}
			}
			// The adapter is built once and bound to the ListView with this activity as its
			// operation listener; later loads hand it the new list through reset.
			if(mAdapter==null){
				mAdapter =new AddressAdapter(this, mAddressList, mAddressListView);
				mAddressListView.setAdapter(mAdapter);
				mAdapter.setListener(this);
			}else{
				mAdapter.reset(mAddressList);
			}
			
			//当只有一条地址时，把此地址设为默认地址。
			if(mAddressList.size() ==1){
				setDefaultAddress(0);
			}
		}
	}

	@Override
	public void click(View v) {
		switch(v.getId()){
		case R.id.title_right_btn://增加地址
			Intent intent = new Intent(AddressListActivity.this, AddressAddActivity.class);
			// "operation" 1 asks AddressAddActivity for a new address, while modify sends 2
			// together with the row. Both use request code 10, but onActivityResult checks only
			// the result code.
			intent.putExtra("operation", 1);
			startActivityForResult(intent, 10);
			break;
		}
	}

	@Override
	public void setTitle() {
		titleLayer = (RelativeLayout) findViewById(R.id.address_title);
		super.setTitle();
	}
	@Override
	public void initTitle() {
		titleText.setText(R.string.address_receive);
		titleText.setVisibility(View.VISIBLE);
		titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
		titleLeftBtn.setVisibility(View.VISIBLE);
		
		titleRightBtn.setBackgroundResource(R.color.transparent);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setText(getResources().getString(R.string.add_title));
	}

	@Override
	public void setListener() {
		titleRightBtn.setOnClickListener(this);//增加地址监听
	}

	@Override
	public void operation(int position, int operation) {
		
		switch(operation){
		case AddressAdapter.DELETE:
			delete(position);
			break;
		case AddressAdapter.MODIFY:
			modify(position);
			break;
		case AddressAdapter.CONFIRM:
			confirm(position);
			break;
		case AddressAdapter.SELETE:
			// Reads from mAddressList, unlike the other branches, which go through the adapter;
			// the chosen address goes back under "address" with result code 100.
			AddressBean address = mAddressList.get(position);
			Intent intent =new Intent();
			intent.putExtra("address", address);
			setResult(100,intent);
			finish();
			break;
		}
		// Runs after every branch, including SELETE after finish, so flag changes made by confirm
		// show at once.
		mAdapter.notifyDataSetChanged();
	}
	
	private void setDefaultAddress(int position) {
		if(mAdapter!=null){
			// Clears every current default first, so only the row at position stays flagged
			// locally.
			for(int i=0;i<mAdapter.getCount();i++){
				AddressBean defaut = (AddressBean) mAdapter.getItem(i);
				if(defaut.isDefault()){
					defaut.setDefault(false);
				}
			}
			AddressBean defaut = (AddressBean) mAdapter.getItem(position);
			defaut.setDefault(true);
			// The static flag on OrderPreViewActivity is raised before the request is sent, so it
			// is set whatever the server answers.
			OrderPreViewActivity.refreshDefault=true;
			
			LOG.d("设置默认地址的地址为："+" "+defaut.toString());
			// A failed request only calls super, so the screen keeps showing the new default even
			// if the server rejected it.
			ProtocolService.getInstance(this).setDefaultAddress(AddressListActivity.this, defaut, new JsonHttpResponseHandler(){
				
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					LOG.d("设置默认地址成功："+" "+response.toString());
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			}, new OnCheckNetCallBack(){
				
				@Override
				public void checkNet(boolean isConnect) {
					
				}
				
			}, new onLoginListener(){
				@Override
				public void onLogin(UserInfo user) {
				
				}
			});
		}
	}

	private void confirm(int position) {
		setDefaultAddress(position);
	}

	private void modify(int position) {
		Intent intent = new Intent(AddressListActivity.this, AddressAddActivity.class);
		intent.putExtra("address", (AddressBean)mAdapter.getItem(position));
		intent.putExtra("operation", 2);
		startActivityForResult(intent, 10);
	}

	/**
	 * position is final because the success callback removes that row later. The row is removed
	 * only after the server accepts (restype 0). A failure only logs and keeps the list.
	 */
	private void delete(final int position) {
		if(mAdapter!=null){
			final AddressBean address = (AddressBean) mAdapter.getItem(position);
			if(address!=null){
				LOG.d("删除地址为："+address.getAddress());
				ProtocolService.getInstance(this).delAddress(AddressListActivity.this, address.getId(), new JsonHttpResponseHandler(){

					@Override
					public void onStart() {
						super.onStart();
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LOG.d("删除地址返回的结果 ："+response.toString());
						// Only restype 0 is a deletion; any other answer keeps the row and the screen.
						if(response.optInt("restype") != 0){
							return;
						}
						// After an accepted deletion the row leaves the adapter and the screen
						// closes with result code 100. That is the same code SELETE uses, but here
						// the intent has no "address" extra.
						mAdapter.delete(position);
						Intent intent =new Intent();
						setResult(100, intent);
						finish();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						LOG.d("删除地址返回的结果 : 删除失败了 "+address.getAddress());
					}
				},new OnCheckNetCallBack() {
					
					@Override
					public void checkNet(boolean isConnect) {
						
					}
				
				},new onLoginListener(){

					@Override
					public void onLogin(UserInfo user) {
					
					}
				});
			}else{
				LOG.d("删除地址，为获取到要删除的地址！！！！！！！");
			}
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 triggers a reload. initData then reruns both requests, and because
		// mAdapter already exists, setAdapter refreshes it through reset.
		if(resultCode ==200){
			LOG.d("增加或者修改地址之后的结果……");
			initData();
		}
	}

}
