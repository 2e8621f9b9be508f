/*
 * Plain holder for one grid product: setters fill the six fields, getters read them back and
 * toString prints them all.
 */
package com.miviren.flower.bean;

/**
 * One product in the recommend, list, search and favourite grids.
 */
public class FlowerBean {
	private String id;//product id
	private String name;//product name
	private String describe;//short description
	private String imgurl;//image url
	/**
	 * A float, so a price such as 19.9 is held as the nearest float value, and toString still
	 * prints it as 19.9.
	 */
	private float price;//price
	/**
	 * A string, so the special-price check must compare text: "3" matches, while "03" or " 3"
	 * would not.
	 */
	private String pricetype;//"3" is a special price

	public FlowerBean() {
		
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

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getPricetype() {
		return pricetype;
	}

	public void setPricetype(String pricetype) {
		this.pricetype = pricetype;
	}

	@Override
	public String toString() {
		return "FlowerBean [id=" + id + ", name=" + name + ", describe="
				+ describe + ", imgurl=" + imgurl + ", price=" + price
				+ ", pricetype=" + pricetype + "]";
	}

}
