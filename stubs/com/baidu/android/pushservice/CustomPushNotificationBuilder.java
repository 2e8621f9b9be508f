/*
 * Stand-in for CustomPushNotificationBuilder of the Baidu push SDK, which no registry serves.
 * The PushManager stand-in shows no notifications, so what SplashActivity sets here is not used
 * and the setters do nothing.
 */
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {

	public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
	}

	public void setNotificationFlags(int flags) {
	}

	public void setNotificationDefaults(int defaults) {
	}

	public void setStatusbarIcon(int icon) {
	}

	public void setLayoutDrawable(int drawable) {
	}

	public void setNotificationSound(String sound) {
	}
}
