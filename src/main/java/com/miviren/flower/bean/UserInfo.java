package com.miviren.flower.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user's profile, as the server sends it and as user_table stores it.
 */
public class UserInfo implements Parcelable{
	/**
	 * Backs both setId and setUserid, so either key fills the id that getId returns.
	 */
	private String id;
	private String username;//nickname
	private String phone;//phone number
	private String sex;//sex as display text
	private String birthday;//birthday
	private String horoscope;//star sign
	/**
	 * Backs both setImg and setImgurl, so either key fills the avatar that getImg returns.
	 */
	private String img;
	private int integral;//points

	public UserInfo() {
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Alias for setId.
	 */
	public void setUserid(String userid) {
		this.id = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHoroscope() {
		return horoscope;
	}

	public void setHoroscope(String horoscope) {
		this.horoscope = horoscope;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * Alias for setImg.
	 */
	public void setImgurl(String imgurl) {
		this.img = imgurl;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	@Override
	public String toString() {
		return "UserInfo [id=" + id + ", username=" + username + ", phone="
				+ phone + ", sex=" + sex + ", birthday=" + birthday
				+ ", horoscope=" + horoscope + ", img=" + img + ", integral="
				+ integral + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};

	/**
	 * The write order must match UserInfo(Parcel): id, username, phone, sex, birthday, horoscope,
	 * img, integral.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(username);
		dest.writeString(phone);
		dest.writeString(sex);
		dest.writeString(birthday);
		dest.writeString(horoscope);
		dest.writeString(img);
		dest.writeInt(integral);
	}

	private UserInfo(Parcel in) {
		id = in.readString();
		username = in.readString();
		phone = in.readString();
		sex = in.readString();
		birthday = in.readString();
		horoscope = in.readString();
		img = in.readString();
		integral = in.readInt();
	}

}
