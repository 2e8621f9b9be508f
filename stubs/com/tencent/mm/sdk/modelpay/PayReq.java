/*
 * Stand-in for PayReq of the WeChat SDK (package com.tencent.mm.sdk), which no registry serves
 * (Maven Central only has the later SDK, renamed to com.tencent.mm.opensdk, as an AAR). It holds
 * the fields WXPayUtils fills in.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	/** The pay command type, the same as PayResp's. */
	public static final int TYPE = 5;

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public int getType() {
		return TYPE;
	}
}
