/*
 * Holds the followed user or group as Gson reads it from the server; the class has no setters, so
 * its fields are only filled when the JSON is parsed.
 */
package com.zaltador.square2.vo.follow;

import java.io.Serializable;

/**
 * The object of a follow: a user (username, face, intro, province, city) or a group (groupname,
 * grouplogo, groupintro), depending on FollowInfo's followtype.
 */
public class FollowObjectInfo implements Serializable {

	private static final long serialVersionUID = 4815542630922076148L;

	/**
	 * Holds the user's or the group's id, whichever kind of object this is.
	 */
	private String id;
	private String username;
	private String face;
	private String intro;
	private String province;
	private String city;
	private String groupname;
	private String grouplogo;
	private String groupintro;

	public FollowObjectInfo() {
	}

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getFace() {
		return face;
	}

	public String getIntro() {
		return intro;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getGrouplogo() {
		return grouplogo;
	}

	public String getGroupintro() {
		return groupintro;
	}
}
