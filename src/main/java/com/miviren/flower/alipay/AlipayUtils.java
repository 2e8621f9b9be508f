package com.miviren.flower.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.miviren.flower.R;
import com.miviren.flower.callback.PayListener;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;

import java.util.Locale;

/**
 * Pays one order with Alipay. PayTask blocks until Alipay answers, so it runs on a worker thread;
 * the answer goes to the PayListener on the main thread: resultStatus 9000 paySuccess, 8000
 * paying (the result is still being confirmed), anything else payFail.
 */
public class AlipayUtils {

	private static final String RESULT_SUCCESS = "9000";
	private static final String RESULT_PAYING = "8000";

	private Context mContext;
	private PayListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static AlipayUtils instance(Context context, PayListener listener) {
		return new AlipayUtils(context, listener);
	}

	private AlipayUtils(Context context, PayListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void pay(String orderNum, float amount) {
		final String orderInfo = getOrderInfo(orderNum, amount);
		LOG.d("支付宝订单信息：" + orderInfo);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = new PayTask(mContext).pay(orderInfo, true);
				LOG.d("支付宝支付结果：" + result);
				final String resultStatus = getResultStatus(result);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (RESULT_SUCCESS.equals(resultStatus)) {
							mListener.paySuccess();
						} else if (RESULT_PAYING.equals(resultStatus)) {
							mListener.paying();
						} else {
							mListener.payFail();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The order number, the amount in yuan with two decimals, the shop's name as the title and
	 * the server's notify url, which Alipay calls with the result.
	 */
	private String getOrderInfo(String orderNum, float amount) {
		String title = mContext.getString(R.string.app_name);
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(orderNum).append("\"");
		sb.append("&subject=\"").append(title).append("\"");
		sb.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", amount)).append("\"");
		sb.append("&notify_url=\"").append(ProtocolService.BASE_URL)
				.append(ProtocolService.ALIPAY_NOTIFY_URL).append("\"");
		return sb.toString();
	}

	/**
	 * Reads the value in "resultStatus={...}" of the result string, or null if there is none.
	 */
	private static String getResultStatus(String result) {
		if (result == null) {
			return null;
		}
		String key = "resultStatus={";
		int start = result.indexOf(key);
		if (start < 0) {
			return null;
		}
		start += key.length();
		int end = result.indexOf("}", start);
		if (end < 0) {
			return null;
		}
		return result.substring(start, end);
	}
}
