/*
 * Plain holder for a support flag and two int amounts, full and price, read and written only
 * through getters and setters.
 */
package com.miviren.flower.bean;

public class ExpressMoney {
	private boolean support;
	private int full;
	private int price;
	public int getFull() {
		return full;
	}
	public void setFull(int full) {
		this.full = full;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	/**
	 * Returns false until setSupport is called.
	 */
	public boolean getSupport() {
		return support;
	}
	public void setSupport(boolean support) {
		this.support = support;
	}
	@Override
	public String toString() {
		return "ExpressMoney [full=" + full + ", price=" + price
				+ ", support=" + support + "]";
	}
	
	
	
	
	

}
