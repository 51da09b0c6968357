/*
 * Holds one entry of the name suggestion list for either a user or a group; Gson fills the fields,
 * and the code only reads them.
 */
package com.zaltador.square2.vo;

import java.io.Serializable;

/**
 * One user/usernamesuggest entry: a user (type "user": username, face) or a group
 * (type "group": groupname, grouplogo).
 */
public class AutoListInfo implements Serializable {

	private static final long serialVersionUID = -1207562043877917331L;

	private String id;
	/**
	 * Tells which of the two field pairs the server filled; the other pair stays null.
	 */
	private String type;
	private String username;
	private String face;
	private String groupname;
	private String grouplogo;

	public AutoListInfo() {
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getUsername() {
		return username;
	}

	public String getFace() {
		return face;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getGrouplogo() {
		return grouplogo;
	}
}
