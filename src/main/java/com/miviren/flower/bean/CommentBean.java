/*
 * Holds one product comment as three strings filled through setters; toString prints all three,
 * for example in logs.
 */
package com.miviren.flower.bean;

/**
 * One product comment.
 */
public class CommentBean {
	private String name;//commenter nickname
	/**
	 * Kept as the text received, with no parsing or format check here.
	 */
	private String datetime;//time posted
	private String content;//comment text

	public CommentBean() {
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "CommentBean [name=" + name + ", datetime=" + datetime
				+ ", content=" + content + "]";
	}

}
