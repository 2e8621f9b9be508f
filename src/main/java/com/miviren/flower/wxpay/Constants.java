/*
 * Holds the WeChat Pay app id, merchant number and merchant API key; AppRegister reads the app id.
 */
package com.miviren.flower.wxpay;

public class Constants {

	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = "YOUR_APP_ID";
	//微信商户号
	public static final String MCH_ID = "YOUR_MCH_ID";
	//微信商户API密钥
	public static final String API_KEY ="YOUR_API_KEY";
	

}
