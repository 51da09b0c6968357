/*
 * Holds the single-profile answer, with the response state inherited and the profile under the
 * JSON key "userinfo".
 */
package com.zaltador.square2.vo.user;

import com.zaltador.square2.vo.ResponseState;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class UserDetailInfoResult extends ResponseState implements InstanceCreator<UserDetailInfo> {

	private static final long serialVersionUID = 6640583151937428829L;

	/**
	 * Stays null when the answer has no "userinfo" key.
	 */
	private UserDetailInfo userinfo;

	public UserDetailInfo getUserInfo() {
		return userinfo;
	}

	@Override
	public UserDetailInfo createInstance(Type type) {
		return new UserDetailInfo();
	}
}
