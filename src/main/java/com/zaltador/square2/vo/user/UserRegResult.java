/*
 * Response-state result that also carries a user id, exposed only through a getter.
 */
package com.zaltador.square2.vo.user;

import com.zaltador.square2.vo.ResponseState;

public class UserRegResult extends ResponseState {

	private static final long serialVersionUID = 4472803601530935582L;

	private String userid;

	public String getUserid() {
		return userid;
	}
}
