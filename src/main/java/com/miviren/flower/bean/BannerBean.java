package com.miviren.flower.bean;

import android.graphics.Bitmap;

/**
 * One home banner: an image url and the link it opens.
 */
public class BannerBean {
	private String img;//image url
	private String href;//link url
	/**
	 * Only set through setImageBit, for banners built from cached images.
	 */
	private Bitmap imageBit;

	public BannerBean() {
		
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public Bitmap getImageBit() {
		return imageBit;
	}

	public void setImageBit(Bitmap imageBit) {
		this.imageBit = imageBit;
	}

	@Override
	public String toString() {
		return "BannerBean [img=" + img + ", href=" + href + "]";
	}

}
