/*
 * Carries an app update's download URL, version code and description, all as strings, and lets
 * them be parcelled. writeToParcel writes the three strings, and the public Parcel constructor,
 * also called by CREATOR, reads them back.
 */
package com.miviren.flower.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateData implements Parcelable{
    private String apploadurl;
    /**
     * Stored as text, so comparing two values with compareTo orders them by characters, e.g. "10"
     * sorts before "9".
     */
    private String versioncode;
    private String  describe;
    
	public UpdateData() {
		
	}

	public String getApploadurl() {
		return apploadurl;
	}

	public void setApploadurl(String apploadurl) {
		this.apploadurl = apploadurl;
	}

	public String getVersioncode() {
		return versioncode;
	}

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}

	@Override
	public String toString() {
		return "UpdateData [apploadurl=" + apploadurl + ", versioncode="
				+ versioncode +", describe=" + describe + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings are allowed: writeString records a null and readString returns it as null.
		dest.writeString(apploadurl);
		dest.writeString(versioncode);
		dest.writeString(describe);
	}
	
	public static final Parcelable.Creator<UpdateData> CREATOR = new Parcelable.Creator<UpdateData>() {
		@Override
		public UpdateData createFromParcel(Parcel source) {
			return new UpdateData(source);
		}

		@Override
		public UpdateData[] newArray(int size) {
			return new UpdateData[size];
		}
	};

	/**
	 * Fields are read in the order writeToParcel wrote them.
	 */
	public UpdateData(Parcel source) {
		apploadurl = source.readString();
		versioncode = source.readString();
		describe = source.readString();
	}
	
}
