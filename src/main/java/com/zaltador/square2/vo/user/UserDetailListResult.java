/*
 * Holds the profile list answer, with the response state inherited and the profiles under the JSON
 * key "userlist".
 */
package com.zaltador.square2.vo.user;

import com.zaltador.square2.vo.ResponseState;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserDetailListResult extends ResponseState implements InstanceCreator<List<UserDetailInfo>> {

	private static final long serialVersionUID = -1523360847718126954L;

	/**
	 * getUserInfo returns this list, or null when the JSON has no "userlist" key.
	 */
	private List<UserDetailInfo> userlist;

	public List<UserDetailInfo> getUserInfo() {
		return userlist;
	}

	@Override
	public List<UserDetailInfo> createInstance(Type type) {
		return new ArrayList<UserDetailInfo>();
	}
}
