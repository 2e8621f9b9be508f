/*
 * Stand-in for WXCallbackActivity of the Umeng social SDK, which no registry serves. The app's
 * wxapi.WXEntryActivity extends it and adds nothing, so here it is a plain Activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
