/*
 * Holds the saved place list answer, with the response state inherited and the places under the
 * JSON key "locationlist".
 */
package com.zaltador.square2.vo.user;

import com.zaltador.square2.vo.ResponseState;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved places from user/getlocationlist; error code "30" means there are none.
 */
public class UserLocalInfoResult extends ResponseState implements InstanceCreator<List<UserLocalInfo>> {

	private static final long serialVersionUID = 8071334785166420963L;

	/**
	 * getUserInfo returns this list, or null when the JSON has no "locationlist" key.
	 */
	private List<UserLocalInfo> locationlist;

	public List<UserLocalInfo> getUserInfo() {
		return locationlist;
	}

	@Override
	public List<UserLocalInfo> createInstance(Type type) {
		return new ArrayList<UserLocalInfo>();
	}
}
