/*
 * Stand-in for BDLocation of the Baidu location SDK, which no registry serves as a jar. It
 * carries only the result type and the address names the LocationClient stand-in reports.
 */
package com.baidu.location;

public class BDLocation {

	/** A fix was made (with the address names). */
	public static final int TypeNetWorkLocation = 161;
	/** No fix could be made. */
	public static final int TypeServerError = 167;

	private int locType;
	private String province;
	private String city;
	private String district;

	BDLocation(int locType, String province, String city, String district) {
		this.locType = locType;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public int getLocType() {
		return locType;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
