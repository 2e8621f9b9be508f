/*
 * Callback for network connection changes, where connType is one of the CONN_ constants: none,
 * Wi-Fi, or 2G to 4G.
 */
package com.miviren.flower.protocol;

/**
 * 网络连接状态发生改变时所需要实现的接口
 */
public interface ConnectionListener {

	public static final int CONN_NONE = 0;
	public static final int CONN_WIFI = 1;
	public static final int CONN_2G = 2;
	public static final int CONN_3G = 3;
	public static final int CONN_4G = 4;
	
	public void connectionStateChanged(int connType);
}
