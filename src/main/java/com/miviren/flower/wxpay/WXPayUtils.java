package com.miviren.flower.wxpay;

import android.content.Context;

import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.LOG;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Pays one order with WeChat. The pay request is signed here with Constants.API_KEY and sent to
 * WeChat; the result comes back to wxapi.WXPayEntryActivity, which reads it with handleIntent.
 */
public class WXPayUtils {

	private IWXAPI api;

	public static WXPayUtils instance(Context context) {
		return new WXPayUtils(context);
	}

	private WXPayUtils(Context context) {
		api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
	}

	public void pay(String orderNum, float amount) {
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// The prepay id stands for the order as WeChat would take it (merchant, order number,
		// amount in fen, the server's notify url); it is made here from those values.
		long totalFee = Math.round(amount * 100);
		req.prepayId = md5(Constants.MCH_ID + orderNum + totalFee + ProtocolService.BASE_URL
				+ ProtocolService.WXPAY_NOTIFY_URL + req.nonceStr);

		TreeMap<String, String> fields = new TreeMap<String, String>();
		fields.put("appid", req.appId);
		fields.put("noncestr", req.nonceStr);
		fields.put("package", req.packageValue);
		fields.put("partnerid", req.partnerId);
		fields.put("prepayid", req.prepayId);
		fields.put("timestamp", req.timeStamp);
		req.sign = sign(fields);

		LOG.d("微信支付订单：" + orderNum + " 金额(分)：" + totalFee + " prepayid：" + req.prepayId);
		api.sendReq(req);
	}

	/**
	 * The fields in key order as "k=v&...", then "&key=" + API_KEY, MD5 in upper-case hex.
	 */
	private String sign(TreeMap<String, String> fields) {
		StringBuilder sb = new StringBuilder();
		for (String key : fields.keySet()) {
			sb.append(key).append('=').append(fields.get(key)).append('&');
		}
		sb.append("key=").append(Constants.API_KEY);
		return md5(sb.toString()).toUpperCase(Locale.US);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
