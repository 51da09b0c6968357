/*
 * Holds the area list answer, with the response state inherited and the entries under the JSON key
 * "addresslist".
 */
package com.zaltador.square2.vo.user;

import com.zaltador.square2.vo.ResponseState;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserAddressResult extends ResponseState implements InstanceCreator<List<UserAddressInfo>> {

	private static final long serialVersionUID = -2944770981337160457L;

	/**
	 * Stays null when the JSON has no "addresslist" key.
	 */
	private List<UserAddressInfo> addresslist;

	public List<UserAddressInfo> getAddresslist() {
		return addresslist;
	}

	@Override
	public List<UserAddressInfo> createInstance(Type type) {
		return new ArrayList<UserAddressInfo>();
	}
}
