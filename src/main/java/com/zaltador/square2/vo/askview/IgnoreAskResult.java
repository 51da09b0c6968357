/*
 * A response carrying an ask id, an add time and an sid, which toString joins into a query string.
 */
package com.zaltador.square2.vo.askview;

import com.zaltador.square2.vo.ResponseState;

public class IgnoreAskResult extends ResponseState {

	private static final long serialVersionUID = -7858292539974191558L;
	
	private String askid;
	private String addtime;
	private String sid;

	public String getAskid() {
		return askid;
	}
	public void setAskid(String askid) {
		this.askid = askid;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * Builds "sid=…&index_id=…&index_addtime=…", placing askid under index_id. Values are appended
	 * as they are, so a null sid produces text such as "sid=null&index_id=7&index_addtime=…".
	 */
	@Override
	public String toString() {
		return "sid=" + sid + "&index_id=" + askid + "&index_addtime=" + addtime;
	}
}
