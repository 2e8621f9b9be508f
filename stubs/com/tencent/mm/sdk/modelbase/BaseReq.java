/*
 * Stand-in for BaseReq of the WeChat SDK (package com.tencent.mm.sdk), which no registry serves
 * (Maven Central only has the later SDK, renamed to com.tencent.mm.opensdk, as an AAR).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
