/*
 * Callback receiving one boolean that says whether a network connection is available.
 */
package com.miviren.flower.callback;

public interface OnCheckNetCallBack {
	public void checkNet(boolean isConnect);
}
