/*
 * Static wrapper around one shared AsyncHttpClient that checks connectivity before each request.
 * When the check fails, no request is sent and the optional OnCheckNetCallBack receives
 * checkNet(false). Otherwise the request goes to the client with the caller's JSON handler. The
 * login-aware post overload also looks up the current user and adds userid to the params, or opens
 * LoginActivity instead of sending.
 */
package com.miviren.flower.protocol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.callback.onLoginListener;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.NetWorkUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class FlowerHttpClient {

	/**
	 * One client serves the whole app, so cancelRequest can cancel by Context across every method
	 * here.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	// 新建一个固定5个线程的线程池
	private static ThreadPoolExecutor cacheThreadPool = (ThreadPoolExecutor) Executors
			.newFixedThreadPool(5);

	static {
		// Requests run on a fixed pool of 5 threads, so a sixth concurrent request waits until a
		// thread is free.
		client.setThreadPool(cacheThreadPool);
		// The timeout is in milliseconds, so this is 10 seconds.
		client.setTimeout(10000);
	}

	@SuppressLint("ShowToast")
	public static void get(Context ctx, String url, RequestParams params,
			JsonHttpResponseHandler handler, OnCheckNetCallBack netCheck) {
		// With a null ctx the network check is skipped and the request is sent anyway; get uses
		// isNetworkAvailable, while the post methods use isNetWorkConnected.
		if (ctx != null && !NetWorkUtil.isNetworkAvailable(ctx)) {
			if (netCheck != null) {
				netCheck.checkNet(false);
			}
		} else {
			client.get(ctx, url, params, handler);
		}
	}

	/**
	 * POST 请求，无网络时通过 netCheck 回调
	 * 
	 * @param ctx
	 * @param url
	 * @param params
	 * @param handler
	 * @param netCheck
	 */

	public static void post(Context ctx, String url, RequestParams params,
			JsonHttpResponseHandler handler, OnCheckNetCallBack netCheck) {
		if (!NetWorkUtil.isNetWorkConnected(ctx)) {
			if (netCheck != null) {
				netCheck.checkNet(false);
			}
		} else {
			client.post(ctx, url, params, handler);
		}
	}

	
	
	/**
	 * 此方式，处理后台返回javascript形式
	 * 
	 * @param ctx
	 * @param url
	 * @param params
	 * @param handler
	 * @param netCheck
	 */
	public static void getByJs(Context ctx, String url,
			RequestParams params, JsonHttpResponseHandler handler,
			OnCheckNetCallBack netCheck) {
		if (!NetWorkUtil.isNetWorkConnected(ctx)) {
			if (netCheck != null) {
				netCheck.checkNet(false);
			}
		} else {
			// Sends a POST, not a GET, to whatever address getNewUrl returns.
			client.post(ctx, getNewUrl(url), params, handler);
		}
	}

	
	
	/**
	 * 尚未实现，始终返回 null
	 * @param url
	 * @return
	 */
	private static String getNewUrl(String url) {
		return null;
	}

	/**
	 * 取消所有http请求
	 * 
	 * @param context
	 *            调用者的上下文（Activity 或者 Fragment）
	 */
	public static void cancelRequest(Context context) {
		// Cancels the requests started with this Context, and true lets requests that are already
		// running be interrupted.
		client.cancelRequests(context, true);
	}

	// 需要登录的请求：未登录时跳转到登录页面
	public static void post(Context ctx, String url, RequestParams params,
			JsonHttpResponseHandler handler, OnCheckNetCallBack netCheck,
			onLoginListener lis) {
		if (!NetWorkUtil.isNetWorkConnected(ctx)) {
			if (netCheck != null) {
				netCheck.checkNet(false);
			}
		} else {
			// ctx must be an Activity whose Application is a FlowerApplication, or these casts
			// throw ClassCastException.
			FlowerApplication appaction = (FlowerApplication) ((Activity) ctx)
					.getApplication();
			UserInfo user = appaction.isLogin();
			if (user != null) {
				// lis must be non-null; it is told about the user before userid is added and the
				// request is sent.
				lis.onLogin(user);
				// params must be non-null here.
				params.put("userid", user.getId());
				LOG.d("==请求参数： " + params.toString());
				client.post(ctx, url, params, handler);
			} 
			else {
				// When no user is logged in, the request is dropped, neither handler nor lis is
				// called, and the user is sent to LoginActivity.
				ctx.startActivity(new Intent(ctx, LoginActivity.class));
			}
		}

	}
}
