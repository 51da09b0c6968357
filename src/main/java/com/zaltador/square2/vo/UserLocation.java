/*
 * Holds the user's position and turns it into form text for the location request.
 */
package com.zaltador.square2.vo;

import java.io.Serializable;

/**
 * The user's position for location/refreshmylocation. uid holds the session id and is written
 * as sid; lat and lng are Baidu coordinates.
 */
public class UserLocation implements Serializable {

	private static final long serialVersionUID = 7430296613108352751L;

	private String uid;
	private String lat;
	private String lng;

	public UserLocation() {
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	/**
	 * For example sid=s&lat=23.13&lng=113.26, nulls written as empty.
	 */
	@Override
	public String toString() {
		// sid, lat and lng are appended as they are, without URL encoding.
		StringBuilder sb = new StringBuilder();
		sb.append("sid=").append(nullToString(uid));
		sb.append("&lat=").append(nullToString(lat));
		sb.append("&lng=").append(nullToString(lng));
		return sb.toString();
	}

	/**
	 * A non-null value is returned unchanged, so StringBuilder appends its toString.
	 */
	protected Object nullToString(Object t) {
		if (t == null)
			return "";
		return t;
	}
}
