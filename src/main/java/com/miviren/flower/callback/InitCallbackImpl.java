/*
 * Extends initCallBack with one more lifecycle step, init, for implementers to provide.
 */
package com.miviren.flower.callback;

public interface InitCallbackImpl extends initCallBack {
	void init();
}
