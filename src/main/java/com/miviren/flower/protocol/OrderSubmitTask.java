/*
 * AsyncTask for order submission in which only the background step does work: it fetches the
 * submit URL from ProtocolService and returns null.
 */
package com.miviren.flower.protocol;

import android.content.Context;
import android.os.AsyncTask;

import com.miviren.flower.callback.NetCallBack;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提交订单
 */
public class OrderSubmitTask extends AsyncTask<HashMap<String, Object>, Integer, JSONObject> {

	private Context ctx;
	private HashMap<String, Object> params;
	private NetCallBack listener;

	/**
	 * The constructor is private, so only code inside this class can create a task.
	 */
	private OrderSubmitTask(Context ctx, HashMap<String, Object> params,
			NetCallBack listener) {
		super();
		this.ctx = ctx;
		this.params = params;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected JSONObject doInBackground(HashMap<String, Object>... params) {
		// The value returned for the URL is discarded and null is returned, so onPostExecute
		// always receives null.
		ProtocolService.getOrderSubmitURL();
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
	}

}
