/*
 * Read-only holder of one location point. Every value, the coordinates included, is a string, and
 * none has a setter.
 */
package com.evtenia.wutong.model;

/**
 * A location point; longtitude is the key's own spelling.
 */
public class Address {
	private String posid;
	private String address;
	private String longtitude;
	private String latitude;

	public String getPosid() {
		return posid;
	}

	public String getAddress() {
		return address;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public String getLatitude() {
		return latitude;
	}
}
