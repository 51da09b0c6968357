/*
 * Holds the short user record nested in other answers, with identity defined by id alone.
 */
package com.zaltador.square2.vo.user;

import java.io.Serializable;

/**
 * A user as nested in posts and messages: id, username and face (a face file name; "no.jpg" or
 * "no.png" mean none). Two UserInfo objects are equal when their ids are equal.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 5390419327463562385L;

	private String id;
	private String username;
	private String face;

	public UserInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof UserInfo))
			return false;
		String otherId = ((UserInfo) o).id;
		// Two users whose ids are both null are equal, whatever their names or faces.
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		// Hashes only the id, matching equals; a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
