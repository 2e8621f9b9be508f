/*
 * Callback that hands the logged-in user's UserInfo to the listener in onLogin.
 */
package com.miviren.flower.callback;

import com.miviren.flower.bean.UserInfo;

public interface onLoginListener {
	public void onLogin(UserInfo userInfo);
}
