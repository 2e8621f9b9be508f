package com.miviren.flower.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The pay mode chosen by the user, returned to the order preview as "pay".
 */
public class PayBean implements Parcelable{
	private String payname;//pay mode name, e.g. 微信, 支付宝 or 货到付款

	public PayBean() {
		
	}

	public String getPayname() {
		return payname;
	}

	public void setPayname(String payname) {
		this.payname = payname;
	}

	@Override
	public String toString() {
		return "PayBean [payname=" + payname + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<PayBean> CREATOR = new Parcelable.Creator<PayBean>() {

		@Override
		public PayBean createFromParcel(Parcel in) {
			return new PayBean(in);
		}

		@Override
		public PayBean[] newArray(int size) {
			return new PayBean[size];
		}
	};

	/**
	 * Only payname travels; PayBean(Parcel) reads it back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(payname);
	}

	private PayBean(Parcel in) {
		payname = in.readString();
	}

}
