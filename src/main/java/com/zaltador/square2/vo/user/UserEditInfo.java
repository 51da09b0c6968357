/*
 * Collects the profile fields to change and turns the ones that are set into user/edit form text.
 * Each key has the same name as its field, keys always come in the fixed order of toString, and
 * every value is URL-encoded.
 */
package com.zaltador.square2.vo.user;

import java.io.Serializable;

import com.zaltador.square2.utils.NetAccessUtil;

/**
 * The fields of a profile update for user/edit. Screens set only what they change, so toString
 * leaves out every null or empty field.
 */
public class UserEditInfo implements Serializable {

	private static final long serialVersionUID = 3815271449620783042L;

	private String sid;
	private String username;
	/**
	 * "1" male, "0" female
	 */
	private String gender;
	private String areaid;
	/**
	 * The face file name.
	 */
	private String face;
	/**
	 * yyyy-MM-dd
	 */
	private String birthday;
	private String introduce;
	/**
	 * The "Province-City" label.
	 */
	private String siteInfo;
	private String email;
	private String password;

	public UserEditInfo() {
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setSiteInfo(String siteInfo) {
		this.siteInfo = siteInfo;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Form text of the fields that are set, for example sid=s&gender=1&areaid=501.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Each key is written only if its value is set, and keys always appear in this order no
		// matter which setters were called.
		append(sb, "sid", sid);
		append(sb, "username", username);
		append(sb, "gender", gender);
		append(sb, "areaid", areaid);
		append(sb, "face", face);
		append(sb, "birthday", birthday);
		append(sb, "introduce", introduce);
		// The key is sent as "siteInfo" with a capital I, exactly as spelled here.
		append(sb, "siteInfo", siteInfo);
		append(sb, "email", email);
		append(sb, "password", password);
		return sb.toString();
	}

	/**
	 * A null or empty value leaves no trace, not even a key; for example introduce "hi there" adds
	 * introduce=hi%20there. The '&' goes only between written pairs, so with nothing set the
	 * result is "".
	 */
	private void append(StringBuilder sb, String key, String value) {
		if (value == null || value.length() == 0)
			return;
		if (sb.length() > 0)
			sb.append('&');
		sb.append(key).append('=').append(NetAccessUtil.encode(value));
	}
}
