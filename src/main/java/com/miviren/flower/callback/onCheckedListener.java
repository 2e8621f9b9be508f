/*
 * Selection callbacks for list items: checkedProduct passes the position and an OrderProductBean,
 * checked passes the position and a Flowerpot.
 */
package com.miviren.flower.callback;

import com.miviren.flower.bean.Flowerpot;
import com.miviren.flower.bean.OrderProductBean;

public interface onCheckedListener {

	/**购物车Adapter中的Item选择处理逻辑*/
	public void checkedProduct(int position, OrderProductBean data);
	
	/**商品清单Adapter中的Item选择处理逻辑*/
	public void checked(int position, Flowerpot data);
}
