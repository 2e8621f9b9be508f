/*
 * Describes one product with its prices, integral text, main image, gallery images and offered
 * pots, and lets it be parcelled. The eight-argument constructor also hands id, name, image, vip
 * price and the parsed integral to OrderProductBean, with 1 as the first argument, while keeping
 * its own copies of these fields for its getters and setters. setCommodityimgs keeps imageurl in
 * step with the first gallery image.
 */
package com.miviren.flower.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProductDetail extends OrderProductBean implements Parcelable{
	private String id;//id
	private String name;//名称
	private String marketprice;
	private float vipprice;
	/**
	 * Kept as text here, but the eight-argument constructor parses it with Integer.valueOf, so it
	 * must be a decimal int such as "120"; "12.5" or null throws NumberFormatException.
	 */
	private String integral;//积分
	private String imageurl;//图片url
	private ArrayList<Flowerpot> flowerpotinfo;//花盆信息json数据
	private ArrayList<String> commodityimgs;//同时存在多个图
	
	
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public ProductDetail(String id, String name, String marketprice,
			float vipprice, String integral, String imageurl,
			ArrayList<Flowerpot> flowerpotinfo, ArrayList<String> commodityimgs) {
	    super(1, id, name, imageurl, vipprice, 0, Integer.valueOf(integral), imageurl);
		this.id = id;
		this.name = name;
		this.marketprice = marketprice;
		this.vipprice = vipprice;
		this.integral = integral;
		this.imageurl = imageurl;
		this.flowerpotinfo = flowerpotinfo;
		this.commodityimgs = commodityimgs;
	}
	
	public ProductDetail() {
	    
	}
	/**
	 * Returns this class's id field, which setId also writes.
	 */
	@Override
	public String getId() {
		return id;
	}
	@Override
    public void setId(String id) {
		this.id = id;
	}
	public float getVipprice() {
		return vipprice;
	}
	public void setVipprice(float vipprice) {
		this.vipprice = vipprice;
	}
	public String getIntegral() {
		return integral;
	}
	public void setIntegral(String integral) {
		this.integral = integral;
	}
	
	public String getMarketprice() {
		return marketprice;
	}
	public void setMarketprice(String marketprice) {
		this.marketprice = marketprice;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
    public void setName(String name) {
		this.name = name;
	}
	public ArrayList<Flowerpot> getFlowerpotinfo() {
		return flowerpotinfo;
	}
	public void setFlowerpotinfo(ArrayList<Flowerpot> flowerpotinfo) {
		this.flowerpotinfo = flowerpotinfo;
	}
	/**
	 * Declared to return List, although the field and the setter use ArrayList.
	 */
	public List<String> getCommodityimgs() {
		return commodityimgs;
	}
	public void setCommodityimgs(ArrayList<String> commodityimgs) {
		this.commodityimgs = commodityimgs;
        // Only a non-empty list moves imageurl to its first entry: ["a.jpg", "b.jpg"] gives
        // imageurl "a.jpg", while null or an empty list leaves imageurl as it was.
        if (!(commodityimgs == null || commodityimgs.isEmpty())) {
            imageurl = commodityimgs.get(0);
        }
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<ProductDetail> CREATOR = new Parcelable.Creator<ProductDetail>() {

        @Override
        public ProductDetail createFromParcel(Parcel in) {
            return new ProductDetail(in);
        }

        @Override
        public ProductDetail[] newArray(int size) {
            return new ProductDetail[size];
        }
    };
	/**
	 * The write order must match ProductDetail(Parcel): id, name, marketprice, vipprice, integral,
	 * imageurl, then images before pots.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(marketprice);
		dest.writeFloat(vipprice);
		dest.writeString(integral);
		// imageurl is parcelled on its own, so after unparcelling it keeps its value even if it
		// differs from the first gallery image.
		dest.writeString(imageurl);
		dest.writeList(commodityimgs);
		dest.writeList(flowerpotinfo);
	}
	
	private ProductDetail(Parcel in) {
	    id = in.readString();
	    name = in.readString();
	    marketprice = in.readString();
	    vipprice = in.readFloat();
	    integral = in.readString();
	    imageurl = in.readString();
	    // The gallery strings come back with the String class loader; the pots need Flowerpot's
	    // loader so that their CREATOR can be found.
	    commodityimgs = in.readArrayList(String.class.getClassLoader());
	    flowerpotinfo = in.readArrayList(Flowerpot.class.getClassLoader());
	}
	
	@Override
	public String toString() {
		return "ProductDetail [id=" + id + ", name=" + name + ", marketprice="
				+ marketprice + ", vipprice=" + vipprice + ", integral="
				+ integral + ", imageurl=" + imageurl + ", flowerpotinfo="
				+ flowerpotinfo + ", commodityimgs=" + commodityimgs + "]";
	}
}
