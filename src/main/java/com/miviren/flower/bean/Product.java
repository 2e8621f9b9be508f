/*
 * Holds one product row with the same fields as FlowerBean except pricetype; it has only getters
 * and setters, so toString prints the default class-and-hash form.
 */
package com.miviren.flower.bean;

/**
 * A product row for ProductListAdapter.
 */
public class Product {
	private String id;//product id
	private String name;//product name
	private String describe;//short description
	private String imgurl;//image url
	/**
	 * Stays 0.0 until setPrice is called, since the constructor sets nothing.
	 */
	private float price;//price

	public Product() {
		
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

}
