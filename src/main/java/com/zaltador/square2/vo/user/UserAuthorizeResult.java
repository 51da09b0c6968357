/*
 * Holds the answer of the authorize calls, with the response state inherited.
 */
package com.zaltador.square2.vo.user;

import com.zaltador.square2.vo.ResponseState;

/**
 * The answer of authorize/getaccesstoken, getsid and checksid; each call fills what it returns.
 */
public class UserAuthorizeResult extends ResponseState {

	private static final long serialVersionUID = -3079528719016238465L;

	/**
	 * The fields are public, so callers read them directly, and a field the answer leaves out
	 * stays null.
	 */
	public String accesstoken;

	public String sid;

	public String userid;
}
