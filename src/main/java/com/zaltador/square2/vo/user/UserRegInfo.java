/*
 * Collects the registration fields and builds the user/reg form text, with each value URL-encoded;
 * areaname and userId are never sent.
 */
package com.zaltador.square2.vo.user;

import java.io.Serializable;

import com.zaltador.square2.utils.NetAccessUtil;

/**
 * A registration for user/reg. toString builds the form text of the fields that are set.
 * userId is filled in from the server's answer.
 */
public class UserRegInfo implements Serializable {

	private static final long serialVersionUID = -8466102335671740118L;

	private String email;
	private String password;
	/**
	 * The nickname.
	 */
	private String username;
	private String gender;
	private String areaid;
	private String areaname;
	private String userId;

	public UserRegInfo() {
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGender() {
		return gender;
	}

	public String getAreaid() {
		return areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * For example email=a@b.cn&password=123456&username=nick; null fields are left out.
	 */
	@Override
	public String toString() {
		// gender and areaid have no setters in this class, so here they stay null and are left out
		// unless something else fills them.
		StringBuilder sb = new StringBuilder();
		append(sb, "email", email);
		append(sb, "password", password);
		append(sb, "username", username);
		append(sb, "gender", gender);
		append(sb, "areaid", areaid);
		return sb.toString();
	}

	private void append(StringBuilder sb, String key, String value) {
		if (value == null)
			return;
		if (sb.length() > 0)
			sb.append('&');
		sb.append(key).append('=').append(NetAccessUtil.encode(value));
	}
}
