/*
 * Holds one posted message: its id, body text, time string and three int counters for praise,
 * belittle and replies, with a full constructor, an empty one and plain accessors.
 */
package com.miviren.flower.bean;

public class PublishBean {
	
	private String id;//消息id
	private String body;//消息内容
	/**
	 * The counters are stored as given; nothing here keeps them non-negative or in step with each
	 * other.
	 */
	private int praise;//点赞
	private int belittle;//贬低
	private int replycount;//回复数
	private String datetime;//时间
	
	
	public PublishBean(String id, String body, int praise, int belittle,
			int replycount, String datetime) {
		super();
		this.id = id;
		this.body = body;
		this.praise = praise;
		this.belittle = belittle;
		this.replycount = replycount;
		this.datetime = datetime;
	}
	
	/**
	 * Leaves id, body and datetime null and every counter at 0 until the setters run.
	 */
	public PublishBean() {
	    
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public int getPraise() {
		return praise;
	}
	public void setPraise(int praise) {
		this.praise = praise;
	}
	public int getBelittle() {
		return belittle;
	}
	public void setBelittle(int belittle) {
		this.belittle = belittle;
	}
	public int getReplycount() {
		return replycount;
	}
	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	@Override
	public String toString() {
		return "PublishBean [id=" + id + ", body=" + body + ", praise="
				+ praise + ", belittle=" + belittle + ", replycount="
				+ replycount + ", datetime=" + datetime + "]";
	}
	
	
	
}
