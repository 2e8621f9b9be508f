/*
 * Gathers what an order needs before submission: the amount as a string, the chosen products and
 * pots, a delivery address, int codes for delivery time, freight, integral, payment mode and
 * payment type, and the user id. The single constructor sets every field, and each can be changed
 * by its setter; nothing is validated, and the class is not Parcelable.
 */
package com.miviren.flower.bean;

import java.util.ArrayList;

public class OrderPreView {
	private String amount;//订单金额
	/**
	 * Typed to the concrete product and pot classes, unlike OrderBean, whose lists hold
	 * OrderProductBean.
	 */
	private ArrayList<ProductDetail> commoditylist;
	private ArrayList<Flowerpot> flowerpotlist;
	private AddressBean mAddreass;
	/**
	 * The listed codes are 1, 2 and 3, but the setter accepts any int.
	 */
	private int consigneetime;//（1:上午 2:下午 3:全天
	private int freight;//运费
	private int integral;//积分
	private int paymode;//付款方式 (1:货到付款 2:在线支付)
	private int paytype;//支付类型 (1:支付宝 2:微信)
	private String userid;//用户id
	
	
	public OrderPreView(String amount, ArrayList<ProductDetail> commoditylist,
			ArrayList<Flowerpot> flowerpotlist, AddressBean mAddreass,
			int consigneetime, int freight, int integral, int paymode,
			int paytype, String userid) {
		super();
		this.amount = amount;
		this.commoditylist = commoditylist;
		this.flowerpotlist = flowerpotlist;
		this.mAddreass = mAddreass;
		this.consigneetime = consigneetime;
		this.freight = freight;
		this.integral = integral;
		this.paymode = paymode;
		this.paytype = paytype;
		this.userid = userid;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<ProductDetail> getCommoditylist() {
		return commoditylist;
	}
	public void setCommoditylist(ArrayList<ProductDetail> commoditylist) {
		this.commoditylist = commoditylist;
	}
	public ArrayList<Flowerpot> getFlowerpotlist() {
		return flowerpotlist;
	}
	public void setFlowerpotlist(ArrayList<Flowerpot> flowerpotlist) {
		this.flowerpotlist = flowerpotlist;
	}
	public AddressBean getmAddreass() {
		return mAddreass;
	}
	public void setmAddreass(AddressBean mAddreass) {
		this.mAddreass = mAddreass;
	}
	public int getConsigneetime() {
		return consigneetime;
	}
	public void setConsigneetime(int consigneetime) {
		this.consigneetime = consigneetime;
	}
	public int getFreight() {
		return freight;
	}
	public void setFreight(int freight) {
		this.freight = freight;
	}
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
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
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	
	
	
}
