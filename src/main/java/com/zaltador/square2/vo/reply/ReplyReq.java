/*
 * Holds a reply and turns it into the ask/reply form text.
 */
package com.zaltador.square2.vo.reply;

import java.io.Serializable;

import com.zaltador.square2.utils.NetAccessUtil;

/**
 * A reply for ask/reply; toString builds the form text with nulls written as empty.
 */
public class ReplyReq implements Serializable {

	private static final long serialVersionUID = 5823147108953062714L;

	public String sid;

	public String askId;

	public String content;

	/**
	 * For example sid=s&ask_id=12&content=ok
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("sid=").append(nullToString(sid));
		sb.append("&ask_id=").append(nullToString(askId));
		// Only content is URL-encoded; sid and askId are appended raw, and a null content becomes
		// "".
		sb.append("&content=").append(NetAccessUtil.encode(content));
		return sb.toString();
	}

	/**
	 * A non-null value is returned unchanged, so StringBuilder appends its toString.
	 */
	protected Object nullToString(Object t) {
		if (t == null)
			return "";
		return t;
	}
}
