/*
 * Serializable record that keeps a request URL and its parameters together with the JSON returned
 * and the time it was added.
 */
package com.zaltador.square2.vo;

import java.io.Serializable;

public class HttpCache implements Serializable {

	private static final long serialVersionUID = 5338160318012962870L;
	public long addtime;
	public String params;
	public String reqUrl;
	public String json;
}
