/*
 * Base class for response objects. It holds the error code and message read from a reply under the
 * JSON keys named by NODE_ERR_CODE and NODE_ERR_MSG.
 */
package com.zaltador.square2.vo;

import java.io.Serializable;

public class ResponseState implements Serializable {

	private static final long serialVersionUID = -1911344723153079220L;
	
	public static final String NODE_ERR_CODE = "error_code";
	public static final String NODE_ERR_MSG = "error_message";
	

	/**
	 * These fields keep the snake_case JSON names so that Gson's default field mapping fills them;
	 * the accessors expose camel-case names.
	 */
	private String error_code;
	private String error_message;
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
	
}
