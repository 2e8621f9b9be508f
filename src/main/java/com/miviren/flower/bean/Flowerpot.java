/*
 * Describes one flower pot: id, name, price, size, image URL, a selection flag and an integral
 * count, and lets it be parcelled. The five-argument constructor also passes the same values to
 * the OrderProductBean constructor with 2 as the first argument, where ProductDetail passes 1. The
 * name field backs both getName/setName and getPotname/setPotname. writeToParcel and the Parcel
 * constructor move the seven fields declared here in matching order.
 */
package com.miviren.flower.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * flowerpotinfo-花盆信息json数据中对应的bean
 */
public class Flowerpot extends OrderProductBean implements Parcelable{
	/**
	 * 花盆数据
	 */
	private String potid;
	private String name;
	private float potprice;
	private String potsize;
	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	private String poturl;
	
	/**
	 * Selection state goes through the parcel as one byte, 1 for true and 0 for false, and is read
	 * back as true for any nonzero byte.
	 */
	private boolean isSelect;
	
	private int integral;
	
	

	/**
	 * Overrides the base accessor so it reads this class's own name field, the same one getPotname
	 * returns.
	 */
	@Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getPotname() {
		return name;
	}

	public void setPotname(String potname) {
		this.name = potname;
	}
	
	
	
	public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getPotid() {
		return potid;
	}

	public void setPotid(String potid) {
		this.potid = potid;
	}

	public float getPotprice() {
		return potprice;
	}

	public void setPotprice(float potprice) {
		this.potprice = potprice;
	}

	public String getPotsize() {
		return potsize;
	}

	public void setPotsize(String potsize) {
		this.potsize = potsize;
	}

	public String getPoturl() {
		return poturl;
	}

	public void setPoturl(String poturl) {
		this.poturl = poturl;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<Flowerpot> CREATOR = new Parcelable.Creator<Flowerpot>() {
        @Override
        public Flowerpot createFromParcel(Parcel in) {
            return new Flowerpot(in);
        }

        @Override
        public Flowerpot[] newArray(int size) {
            return new Flowerpot[size];
        }
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// name is written before potid, and the Parcel constructor reads in exactly this order, so
		// reordering either side shifts every later value.
		dest.writeString(name);
		dest.writeString(potid);
		dest.writeFloat(potprice);
		dest.writeString(potsize);
		dest.writeString(poturl);
		dest.writeByte((byte) (isSelect?1:0));
		dest.writeInt(integral);
	}
	
	private Flowerpot(Parcel in) {
	    name = in.readString();
        potid = in.readString();
        potprice = in.readFloat();
        potsize = in.readString();
        poturl = in.readString();
        isSelect = in.readByte() != 0;
        integral = in.readInt();
    }

    public Flowerpot() {
	    
	}
	public Flowerpot(String potid,  String potname, float potprice, String potsize, String poturl) {
	    // poturl is passed in both the fourth and the last position.
	    super(2, potid, potname, poturl, potprice, 0, 0, poturl);
		this.potid = potid;
		this.name = potname;
		this.potprice = potprice;
		this.potsize = potsize;
		this.poturl = poturl;
	}

	@Override
	public String toString() {
		return "Flowerpot [potid=" + potid + ", name=" + name + ", potprice="
				+ potprice + ", potsize=" + potsize + ", poturl=" + poturl
				+ ", isSelect=" + isSelect +", integral="+integral+ "]";
	}

	

	

}
