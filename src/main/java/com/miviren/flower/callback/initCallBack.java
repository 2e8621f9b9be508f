package com.miviren.flower.callback;

/**
 * Fragment and Activity generic interface
 */
public interface initCallBack {
	/** Initialize the Data **/
	void initData();
	/** Initialize the interface **/
	void initView();
	/** Set the Adapter **/
	void setAdapter();
	/** Set the Listener **/
	void setListener();
}
