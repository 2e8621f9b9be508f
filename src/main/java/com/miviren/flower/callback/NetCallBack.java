package com.miviren.flower.callback;

import org.json.JSONObject;

/**
 * Network Request data Response
 */
public interface NetCallBack {
	
	/** Request the data successfully * */
	public void onSuccess(JSONObject array);
	
	/** Request failure * */
	public void onError(String result);
}
