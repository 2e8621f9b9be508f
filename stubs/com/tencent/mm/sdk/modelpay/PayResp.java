/*
 * Stand-in for PayResp of the WeChat SDK (package com.tencent.mm.sdk), which no registry serves
 * (Maven Central only has the later SDK, renamed to com.tencent.mm.opensdk, as an AAR). It is
 * the answer to a PayReq; type 5 is what WXPayEntryActivity checks for.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String prepayId;

	@Override
	public int getType() {
		return PayReq.TYPE;
	}
}
