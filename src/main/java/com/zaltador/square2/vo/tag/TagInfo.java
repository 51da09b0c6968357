/*
 * Holds one tag as Gson reads it, with setters for building tags in code.
 */
package com.zaltador.square2.vo.tag;

import java.io.Serializable;

/**
 * A tag: id (a numeric string) and name.
 */
public class TagInfo implements Serializable {

	private static final long serialVersionUID = -5517384914016740735L;

	/**
	 * Kept as a String, even though it holds a number.
	 */
	private String id;
	private String name;

	public TagInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
