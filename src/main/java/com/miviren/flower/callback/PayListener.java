/*
 * Listener with three no-argument hooks for a payment's success, failure and in-progress states.
 */
package com.miviren.flower.callback;

public interface PayListener {

	void paySuccess();

	void payFail();

	void paying();
}
