/*
 * Carries five public string fields of a push message and implements Parcelable so it can be
 * passed between Android components; writeToParcel and the private Parcel constructor must handle
 * the fields in the same order.
 */
package com.miviren.flower.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FlowerPushBean implements Parcelable{
	public String 	pushId; 
	public  String pushName;
	public  String pushTitle;
	public  String pushContent;
	public  String pushTime;

	public FlowerPushBean(){
		
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// Order is pushId, pushName, pushTitle, pushContent, pushTime; a new field must be added
		// at the same position in the Parcel constructor.
		dest.writeString(pushId);
		dest.writeString(pushName);
		dest.writeString(pushTitle);
		dest.writeString(pushContent);
		dest.writeString(pushTime);
	}
	
	    private FlowerPushBean(Parcel in){
	    	pushId = in.readString();
	    	pushName = in.readString();
	    	pushTitle = in.readString();
	    	pushContent = in.readString();
	    	pushTime = in.readString();
	    }

	public static final Parcelable.Creator<FlowerPushBean> CREATOR = new Parcelable.Creator<FlowerPushBean>() {

		@Override
		public FlowerPushBean createFromParcel(Parcel in) {
			return new FlowerPushBean(in);
		}

		@Override
		public FlowerPushBean[] newArray(int size) {
			return new FlowerPushBean[size];
		}
	};
	
}
