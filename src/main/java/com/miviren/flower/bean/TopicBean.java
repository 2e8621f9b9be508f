/*
 * Plain data holder for one topic: the setters store values with no checks, and the getters return
 * them unchanged.
 */
package com.miviren.flower.bean;

import java.util.ArrayList;

/**
 * One forum topic with its author, pictures and counts.
 */
public class TopicBean {
	private String id;//topic id
	private String usericon;//author avatar url
	private String username;//author nickname
	private String body;//topic text
	private int praise;//praise count
	private int replycount;//reply count
	private String datetime;//time posted
	/**
	 * Null until setImgs is called; likewise the counts start at 0 and the strings at null.
	 */
	private ArrayList<String> imgs;//picture urls

	public TopicBean() {
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsericon() {
		return usericon;
	}

	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	/**
	 * Returns the stored list itself, so a caller that adds or removes urls changes this bean's
	 * pictures too.
	 */
	public ArrayList<String> getImgs() {
		return imgs;
	}

	/**
	 * Keeps the given reference rather than a copy, and null is accepted.
	 */
	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}

	@Override
	public String toString() {
		// Null fields print as "null", and the picture list prints in brackets, e.g. imgs=[a.jpg,
		// b.jpg].
		return "TopicBean [id=" + id + ", usericon=" + usericon + ", username="
				+ username + ", body=" + body + ", praise=" + praise
				+ ", replycount=" + replycount + ", datetime=" + datetime
				+ ", imgs=" + imgs + "]";
	}

}
