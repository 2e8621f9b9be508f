package com.miviren.flower.bean;

/**
 * @Description: 当前定位的城市
 */
public class LocateCity {
	/**
	 * 定位到的城市
	 */
	public String name;
	/**
	 * 定位到城市的ID
	 */
	public int id;
}
