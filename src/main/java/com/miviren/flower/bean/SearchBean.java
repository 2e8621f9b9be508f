package com.miviren.flower.bean;

/**
 * One search history entry: the key typed and when it was searched.
 */
public class SearchBean {
	private String key;//search key
	private long time;//search time in milliseconds

	public SearchBean(String key, long time) {
		super();
		this.key = key;
		this.time = time;
	}

	public String getKey() {
		return key;
	}

	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		return "SearchBean [key=" + key + ", time=" + time + "]";
	}

}
