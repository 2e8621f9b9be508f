/*
 * Stand-in for PayTask of the Alipay SDK, which no registry serves. There is no Alipay app or
 * server here, so nothing is ever paid: pay() answers at once with resultStatus 6001 (not paid).
 * Only a test's own call to setNextResultStatusForTest changes the answer, for the next pay call
 * only. It takes a Context, not only an Activity, because OrderAdapter pays with a plain Context.
 */
package com.alipay.sdk.app;

import android.content.Context;

public class PayTask {

	private static String nextResultStatus;

	public PayTask(Context context) {
	}

	/**
	 * For tests only: the resultStatus the next pay call answers with ("9000" paid, "8000" still
	 * being processed).
	 */
	public static synchronized void setNextResultStatusForTest(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	/**
	 * Returns "resultStatus={...};memo={...};result={...}".
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String resultStatus = "6001";
		String memo = "no Alipay here (stand-in), nothing was paid";
		String result = "";
		synchronized (PayTask.class) {
			if (nextResultStatus != null) {
				resultStatus = nextResultStatus;
				memo = "";
				result = orderInfo;
				nextResultStatus = null;
			}
		}
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
