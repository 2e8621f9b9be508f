/*
 * Stand-in for BDLocationListener of the Baidu location SDK, which no registry serves as a jar.
 * See LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
