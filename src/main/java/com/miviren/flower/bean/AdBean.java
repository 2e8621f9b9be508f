/*
 * Holds one banner entry: an order string, an image URL and a link URL, set through the
 * three-argument constructor or the setters, plus a Bitmap the caller may attach later.
 */
package com.miviren.flower.bean;

import android.graphics.Bitmap;

public class AdBean {
	private String bannerorder;
	private String imageurl;
	private String bannerurl;
	/**
	 * Neither constructor sets this and toString leaves it out, so it stays null until setImageBit
	 * is called.
	 */
	private Bitmap imageBit;
	
	
	
	public Bitmap getImageBit() {
		return imageBit;
	}
	public void setImageBit(Bitmap imageBit) {
		this.imageBit = imageBit;
	}
	public String getBannerurl() {
		return bannerurl;
	}
	public void setBannerurl(String bannerurl) {
		this.bannerurl = bannerurl;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getBannerorder() {
		return bannerorder;
	}
	public void setBannerorder(String bannerorder) {
		this.bannerorder = bannerorder;
	}
	public AdBean(String bannerorder, String imageurl, String bannerurl) {
		super();
		this.bannerurl = bannerurl;
		this.imageurl = imageurl;
		this.bannerorder = bannerorder;
	}
	
	public AdBean() {
		super();
	}
	
	
	@Override
	public String toString() {
		return "AdBean [bannerorder=" + bannerorder + ", imageurl=" + imageurl
				+ ", bannerurl=" + bannerurl + "]";
	}
	
	

}
