/*
 * Stand-in for LocationClientOption of the Baidu location SDK, which no registry serves as a
 * jar. The LocationClient stand-in measures nothing, so these options change nothing.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Battery_Saving
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
