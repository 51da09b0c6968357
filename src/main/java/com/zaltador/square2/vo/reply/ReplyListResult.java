/*
 * Holds the reply list answer, with the common response state inherited from ResponseState and the
 * replies under the JSON key "list".
 */
package com.zaltador.square2.vo.reply;

import com.zaltador.square2.vo.ResponseState;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReplyListResult extends ResponseState implements InstanceCreator<List<DetailInfo>> {

	private static final long serialVersionUID = 2248931546093172807L;

	/**
	 * Stays null when the JSON has no "list" key.
	 */
	private List<DetailInfo> list;

	public List<DetailInfo> getReplyList() {
		return list;
	}

	@Override
	public List<DetailInfo> createInstance(Type type) {
		// Returns a new, empty, mutable ArrayList on every call.
		return new ArrayList<DetailInfo>();
	}
}
