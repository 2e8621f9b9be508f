package com.miviren.flower.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of the cart or of an order: a flower (typeid 1) or a pot (typeid 2). ProductDetail and
 * Flowerpot extend it and keep their own id and name.
 */
public class OrderProductBean implements Parcelable{
	private int typeid;//1 flower, 2 pot
	private String id;//product id
	private String name;//product name
	private String img;//image url used by the cart and the database
	private float price;//unit price
	private int quantity;//count
	private int intergral;//points per item (the spelling is the JSON key)
	private String imgurl;//image url sent by the server in order lists
	private String selected;//"1" selected, "0" not selected

	public OrderProductBean() {
		
	}

	/**
	 * Arguments arrive as type, id, name, image, price, quantity, points, image url. selected is
	 * left null.
	 */
	public OrderProductBean(int typeid, String id, String name, String img,
			float price, int quantity, int intergral, String imgurl) {
		super();
		this.typeid = typeid;
		this.id = id;
		this.name = name;
		this.img = img;
		this.price = price;
		this.quantity = quantity;
		this.intergral = intergral;
		this.imgurl = imgurl;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getIntergral() {
		return intergral;
	}

	public void setIntergral(int intergral) {
		this.intergral = intergral;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	/**
	 * Returns the flag string "1" or "0", not a boolean.
	 */
	public String isSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	/**
	 * Two entries of the same class match when type and id match, so a rebuilt entry removes the
	 * one added before.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		OrderProductBean other = (OrderProductBean) o;
		return getTypeid() == other.getTypeid()
				&& (getId() == null ? other.getId() == null : getId().equals(other.getId()));
	}

	@Override
	public int hashCode() {
		return 31 * getTypeid() + (getId() == null ? 0 : getId().hashCode());
	}

	@Override
	public String toString() {
		return "OrderProductBean [typeid=" + getTypeid() + ", id=" + getId() + ", name="
				+ getName() + ", img=" + getImg() + ", price=" + getPrice()
				+ ", quantity=" + getQuantity() + ", intergral=" + getIntergral()
				+ ", imgurl=" + getImgurl() + ", selected=" + isSelected() + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<OrderProductBean> CREATOR = new Parcelable.Creator<OrderProductBean>() {

		@Override
		public OrderProductBean createFromParcel(Parcel in) {
			return new OrderProductBean(in);
		}

		@Override
		public OrderProductBean[] newArray(int size) {
			return new OrderProductBean[size];
		}
	};

	/**
	 * The write order must match OrderProductBean(Parcel): typeid, id, name, img, price, quantity,
	 * intergral, imgurl, selected. ProductDetail and Flowerpot write their own parcels instead.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(typeid);
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(img);
		dest.writeFloat(price);
		dest.writeInt(quantity);
		dest.writeInt(intergral);
		dest.writeString(imgurl);
		dest.writeString(selected);
	}

	private OrderProductBean(Parcel in) {
		typeid = in.readInt();
		id = in.readString();
		name = in.readString();
		img = in.readString();
		price = in.readFloat();
		quantity = in.readInt();
		intergral = in.readInt();
		imgurl = in.readString();
		selected = in.readString();
	}

}
