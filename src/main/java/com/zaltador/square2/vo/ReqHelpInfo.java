/*
 * Serializable bundle of a user id, names, a tag name, text and a group id. END_STRING holds a
 * colon separator.
 */
package com.zaltador.square2.vo;

import java.io.Serializable;

public class ReqHelpInfo implements Serializable{

	private static final long serialVersionUID = -1170456282991508872L;
	
	public static final String END_STRING = ":";
	public String UserId;
	public String names;
	public String tagName;
	public String text;
	public String groupId;
	
}
