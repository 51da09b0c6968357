/*
 * A response object that carries a list of AutoListInfo entries along with the inherited error
 * code and message. It also acts as a Gson InstanceCreator, so Gson can build that list while
 * parsing.
 */
package com.zaltador.square2.vo;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AutoListResult extends ResponseState implements InstanceCreator<List<AutoListInfo>>{

	private static final long serialVersionUID = 3307084229149044433L;
	
	/**
	 * Gson's default field naming binds this field to the JSON key "userlist", even though the
	 * accessors are named differently.
	 */
	private List<AutoListInfo> userlist;

	/**
	 * Gson calls this whenever it needs a new List<AutoListInfo>. Each call ignores the requested
	 * type and returns a new, empty ArrayList with a starting capacity of 8.
	 */
	@Override
	public List<AutoListInfo> createInstance(Type type) {
		
		return new ArrayList<AutoListInfo>(8);
	}

	public List<AutoListInfo> getAutoInfoList() {
		return userlist;
	}

	public void setAutoInfoList(List<AutoListInfo> autoInfoList) {
		this.userlist = autoInfoList;
	}
	
}
