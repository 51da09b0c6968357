/*
 * Summary figures: the total member count and today's ask and reply counts. All three are stored
 * as strings, not numbers, so callers must parse them before doing arithmetic.
 */
package com.zaltador.square2.vo;

import java.io.Serializable;

public class SquareInfo implements Serializable {

	private static final long serialVersionUID = -2253600429147046117L;
	
	/**
	 * Field names follow the lower-case JSON keys so Gson's default mapping fills them; the
	 * getters and setters add camel case.
	 */
	private String allmembers;
	public String getAllMembers() {
		return allmembers;
	}
	public void setAllMembers(String allmembers) {
		this.allmembers = allmembers;
	}
	public String getTodayAsk() {
		return todayask;
	}
	public void setTodayAsk(String todayask) {
		this.todayask = todayask;
	}
	public String getTodayReply() {
		return todayreply;
	}
	public void setTodayReply(String todayreply) {
		this.todayreply = todayreply;
	}
	private String todayask;
	private String todayreply;
	
}
