/*
 * Carries one delivery address between screens as a Parcelable: setters fill the fields,
 * writeToParcel flattens them, and CREATOR rebuilds an object through the private Parcel
 * constructor, which reads the values back in the same order.
 */
package com.miviren.flower.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One delivery address of the user.
 */
public class AddressBean implements Parcelable{
	private String id;//address id
	private String name;//consignee
	private String phone;//consignee phone
	/**
	 * One string of the form province-city-district-detail.
	 */
	private String address;
	/**
	 * Sent through a parcel as one byte, 1 for true and 0 for false.
	 */
	private boolean isDefault;//default address

	public AddressBean() {
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public String toString() {
		return "AddressBean [id=" + id + ", name=" + name + ", phone=" + phone
				+ ", address=" + address + ", isDefault=" + isDefault + "]";
	}

	@Override
	public int describeContents() {
		// 0 because the parcel holds only strings and a byte, no file descriptors.
		return 0;
	}

	/**
	 * Android finds this field by the name CREATOR when it unparcels an AddressBean, so it must
	 * stay public, static and final.
	 */
	public static final Parcelable.Creator<AddressBean> CREATOR = new Parcelable.Creator<AddressBean>() {

		@Override
		public AddressBean createFromParcel(Parcel in) {
			return new AddressBean(in);
		}

		@Override
		public AddressBean[] newArray(int size) {
			return new AddressBean[size];
		}
	};

	/**
	 * The write order must match AddressBean(Parcel): id, name, phone, address, isDefault.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(address);
		dest.writeByte((byte) (isDefault?1:0));
	}

	private AddressBean(Parcel in) {
		id = in.readString();
		name = in.readString();
		phone = in.readString();
		address = in.readString();
		// Any nonzero byte reads back as true; writeToParcel only ever writes 1 or 0.
		isDefault = in.readByte() != 0;
	}

}
