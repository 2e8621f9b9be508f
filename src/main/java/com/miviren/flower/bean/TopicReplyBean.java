/*
 * Holds one reply under a topic as four strings filled by setters; toString prints all four, for
 * example in logs.
 */
package com.miviren.flower.bean;

/**
 * One reply under a forum topic.
 */
public class TopicReplyBean {
	private String icon;//replier avatar url
	private String name;//replier nickname
	/**
	 * Kept as the text received, with no parsing or format check here.
	 */
	private String datetime;//time posted
	private String body;//reply text

	public TopicReplyBean() {
		
	}

	/**
	 * Null until setIcon is called, since the constructor sets no field.
	 */
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "TopicReplyBean [icon=" + icon + ", name=" + name
				+ ", datetime=" + datetime + ", body=" + body + "]";
	}

}
