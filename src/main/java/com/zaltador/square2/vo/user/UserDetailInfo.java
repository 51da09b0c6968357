/*
 * Holds a user's profile as parsed from the profile answers, read through getters only. All
 * values, including the counts, stay Strings exactly as the server sends them.
 */
package com.zaltador.square2.vo.user;

import java.io.Serializable;

/**
 * A user's full profile from user/info, user/myinfo and user/fulllist. Gson fills the fields by
 * name. It is also cached on disk by Java serialization under its simple class name, so the name
 * and serialVersionUID stay fixed.
 */
public class UserDetailInfo implements Serializable {

	private static final long serialVersionUID = -4211903652861724218L;

	private String uid;
	private String username;
	/**
	 * The face file name, the same kind of value as UserInfo's face.
	 */
	private String face;
	/**
	 * "0" is female, anything else male.
	 */
	private String gender;
	private String introduce;
	private String province;
	private String city;
	/**
	 * Holds the area id, the same kind of value that UserEditInfo and UserRegInfo send as areaid.
	 */
	private String areaid;
	/**
	 * yyyy-MM-dd
	 */
	private String birthday;
	private String thanks;
	private String score;
	private String followers;
	private String follows;

	public UserDetailInfo() {
	}

	public String getUid() {
		return uid;
	}

	/**
	 * Returns the username field; the getter's spelling differs from the field name, but Gson only
	 * uses the field name.
	 */
	public String getUserName() {
		return username;
	}

	/**
	 * Returns the stored face value unchanged; nothing here turns it into a URL.
	 */
	public String getFaceUrl() {
		return face;
	}

	public String getGender() {
		return gender;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAreaid() {
		return areaid;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getThanks() {
		return thanks;
	}

	/**
	 * Holds score, thanks and the follower counts as Strings, so callers must parse them before
	 * doing arithmetic.
	 */
	public String getScore() {
		return score;
	}

	public String getFollowers() {
		return followers;
	}

	public String getFollows() {
		return follows;
	}
}
