/*
 * Callback fired with the new balance, as a float, whenever the balance changes.
 */
package com.miviren.flower.callback;

public interface OrderCallback {

	/**
	 * 发生了余额变化
	 */
	public void onMoneyChanged(float money);
}
