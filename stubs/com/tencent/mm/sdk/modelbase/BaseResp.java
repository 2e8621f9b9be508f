/*
 * Stand-in for BaseResp of the WeChat SDK (package com.tencent.mm.sdk), which no registry serves
 * (Maven Central only has the later SDK, renamed to com.tencent.mm.opensdk, as an AAR).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String errStr;

	public abstract int getType();
}
