/*
 * Models one placed order: ids, type, state, amount, consignee details, payment codes and two
 * lists of OrderProductBean items, one for commodities and one for pots. It is Parcelable;
 * writeToParcel and the private Parcel constructor must move the sixteen fields in the same order,
 * with the two lists written through writeList and read back with OrderProductBean's class loader.
 * getOrderType/setOrderType and getType/setType share the one type field.
 */
package com.miviren.flower.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrderBean implements Parcelable{
	private String id;//订单id
	private int type;//订单类型
	private int state;// 订单状态(0:未付款 1:待发货 2:待收货 3:等确认 4:待评价(已完成))
	private float amount;//订单金额
	private String consignee;//收货人
	private String consigneeaddress;//商品收货地址
	private String consigneephone;//收货人电话
	private String datetime;//下单时间
	private int integral;//积分
	private String freight;//运费
	private int paymode;//付款方式 (1:货到付款 2:在线支付)
	private int paytype;//支付类型 (0:未支付 1:支付宝 2:微信)
	private String indentNumber;//订单号
	private String sendtime;//发送时间
	//商品列表
	private List<OrderProductBean> commoditylist =  new ArrayList<OrderProductBean>();
	/**
	 * Both lists start empty rather than null, so a bean from the no-argument constructor can be
	 * iterated at once; the setters and the full constructor replace them with the caller's own
	 * list object, which may be null.
	 */
	private List<OrderProductBean> flowerpotlist = new ArrayList<OrderProductBean>();
	
	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	/**
	 * Alias for getType; both read the same field.
	 */
	public int getOrderType() {
        return type;
    }

    public void setOrderType(int orderType) {
        this.type = orderType;
    }

    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getIndentNumber() {
		return indentNumber;
	}

	public void setIndentNumber(String indentNumber) {
		this.indentNumber = indentNumber;
	}
	
	public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this bean.
     */
    public List<OrderProductBean> getCommoditylist() {
		return commoditylist;
	}

	public void setCommoditylist(List<OrderProductBean> commoditylist) {
		this.commoditylist = commoditylist;
	}

	public List<OrderProductBean> getFlowerpotlist() {
		return flowerpotlist;
	}

	public void setFlowerpotlist(List<OrderProductBean> flowerpotlist) {
		this.flowerpotlist = flowerpotlist;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getConsigneeaddress() {
		return consigneeaddress;
	}

	public void setConsigneeaddress(String consigneeaddress) {
		this.consigneeaddress = consigneeaddress;
	}

	public String getConsigneephone() {
		return consigneephone;
	}

	public void setConsigneephone(String consigneephone) {
		this.consigneephone = consigneephone;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	

	public int getPaymode() {
		return paymode;
	}

	public void setPaymode(int paymode) {
		this.paymode = paymode;
	}

	public int getPaytype() {
		return paytype;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	public OrderBean() {
		
	}
	

	/**
	 * Stores the two lists as given, without copying them, so the caller and this bean share them.
	 */
	public OrderBean(String id, int types, int orderType, int state, float amount,
			String indentNumber, int integral, List<OrderProductBean> commoditylist,
			List<OrderProductBean> flowerpotlist, String consignee, String consigneeaddress,
			String consigneephone, String datetime, String freight, int paymode, 
			int paytype, String sendtime) {
		super();
		this.id = id;
		this.type = types;
	    this.type = orderType;
		this.state = state;
		this.amount = amount;
		this.indentNumber = indentNumber;
		this.integral = integral;
		this.commoditylist = commoditylist;
		this.flowerpotlist = flowerpotlist;
		this.consignee = consignee;
		this.consigneeaddress = consigneeaddress;
		this.consigneephone = consigneephone;
		this.datetime = datetime;
		this.freight = freight;
		this.paymode = paymode;
		this.paytype = paytype;
		this.sendtime = sendtime;
	}

	

	@Override
	public String toString() {
		// The lists print through their own toString, which calls each element's toString.
		return "OrderBean [id=" + id + ", type=" + type + ", state=" + state
				+ ", amount=" + amount + ", indentNumber=" + indentNumber
				+ ", integral=" + integral + ", commoditylist=" + commoditylist
				+ ", flowerpotlist=" + flowerpotlist + ", consignee="
				+ consignee + ", consigneeaddress=" + consigneeaddress
				+ ", consigneephone=" + consigneephone + ", datetime="
				+ datetime + ", freight=" + freight + ", paymode="
				+ paymode + ",sendtime="+ sendtime + ", paytype=" + paytype + "]";
		
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * CREATOR is the static field Android looks up to rebuild OrderBean instances, including when
	 * one appears inside a list read from a parcel.
	 */
	public static final Parcelable.Creator<OrderBean> CREATOR = new Parcelable.Creator<OrderBean>() {

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }

        @Override
        public OrderBean createFromParcel(Parcel in) {
            return new OrderBean(in);
        }
    };

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(id);
		// The Parcel constructor reads these sixteen values in this same sequence, so any field
		// added here must be read at the matching position there.
		out.writeInt(type);
		out.writeInt(state);
		out.writeFloat(amount);
		out.writeString(indentNumber);
		out.writeInt(integral);
		// writeList writes each element together with its class information, so every element must
		// be a type the Parcel can write, such as the Parcelable ProductDetail and Flowerpot.
		out.writeList(commoditylist);
		out.writeList(flowerpotlist);
		out.writeString(consignee);
		out.writeString(consigneeaddress);
		out.writeString(consigneephone);
		out.writeString(datetime);
		out.writeString(freight);
		out.writeInt(paymode);
		out.writeInt(paytype);
		out.writeString(sendtime);
	}
	
	private OrderBean(Parcel in) {
        id = in.readString();
        type = in.readInt();
        state = in.readInt();
        amount = in.readFloat();
        indentNumber = in.readString();
        integral = in.readInt();
        // readArrayList rebuilds each element through its class's CREATOR, loading classes with
        // OrderProductBean's class loader; a list written as null comes back as null, and the raw
        // ArrayList result is assigned to the List field.
        commoditylist = in.readArrayList(OrderProductBean.class.getClassLoader());
        flowerpotlist = in.readArrayList(OrderProductBean.class.getClassLoader());
        consignee = in.readString();
        consigneeaddress = in.readString();
        consigneephone = in.readString();
        datetime = in.readString();
        freight = in.readString();
        paymode = in.readInt();
        paytype = in.readInt();
        sendtime = in.readString();
    }

}
