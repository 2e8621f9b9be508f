package com.miviren.flower.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One knowledge article. imageurl and imgurl are two separate keys; the list shows imageurl first
 * and falls back to imgurl.
 */
public class KnowledgeBean implements Parcelable{
	private String id;//article id
	private String title;//title
	private String imageurl;//image url
	private String imgurl;//other image url key

	public KnowledgeBean() {
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	@Override
	public String toString() {
		return "KnowledgeBean [id=" + id + ", title=" + title + ", imageurl="
				+ imageurl + ", imgurl=" + imgurl + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<KnowledgeBean> CREATOR = new Parcelable.Creator<KnowledgeBean>() {

		@Override
		public KnowledgeBean createFromParcel(Parcel in) {
			return new KnowledgeBean(in);
		}

		@Override
		public KnowledgeBean[] newArray(int size) {
			return new KnowledgeBean[size];
		}
	};

	/**
	 * The write order must match KnowledgeBean(Parcel): id, title, imageurl, imgurl.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(imageurl);
		dest.writeString(imgurl);
	}

	private KnowledgeBean(Parcel in) {
		id = in.readString();
		title = in.readString();
		imageurl = in.readString();
		imgurl = in.readString();
	}

}
