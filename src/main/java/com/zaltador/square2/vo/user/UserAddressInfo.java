/*
 * Holds one place entry from the area list answer; Gson fills it, and it has no setters.
 */
package com.zaltador.square2.vo.user;

import java.io.Serializable;

/**
 * A district or business circle from location/arealist; bd_lat and bd_lng are Baidu coordinates.
 */
public class UserAddressInfo implements Serializable {

	private static final long serialVersionUID = 1938410358277042913L;

	private String id;
	private String name;
	/**
	 * Both coordinates stay Strings as the server sends them; nothing here parses them.
	 */
	private String bd_lat;
	private String bd_lng;

	public UserAddressInfo() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBd_lat() {
		return bd_lat;
	}

	public String getBd_lng() {
		return bd_lng;
	}
}
