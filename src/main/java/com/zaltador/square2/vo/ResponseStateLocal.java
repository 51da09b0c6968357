/*
 * A standalone holder for an error code and message that also carries an id. It does not extend
 * ResponseState, so it cannot be passed where a ResponseState is expected.
 */
package com.zaltador.square2.vo;

import java.io.Serializable;

public class ResponseStateLocal implements Serializable {

	/**
	 * Uses the same serialVersionUID value as ResponseState. Serialization still tells the two
	 * apart because their class names differ.
	 */
	private static final long serialVersionUID = -1911344723153079220L;
	
	public static final String NODE_ERR_CODE = "error_code";
	public static final String NODE_ERR_MSG = "error_message";
	

	private String error_code;
	private String error_message;
	private String id;
	public String getErrMsg() {
		return error_message;
	}
	public void setErrMsg(String errMsg) {
		this.error_message = errMsg;
	}
	public String getErrCode() {
		return error_code;
	}
	public void setErrCode(String error_code) {
		this.error_code = error_code;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
}
