/*
 * Turns JSON text into an instance of the requested class, answering null instead of throwing when
 * the text is empty or unreadable.
 */
package com.zaltador.square2.utils;

import com.google.gson.Gson;

/**
 * Turns server JSON into value objects. Gson fills the fields by their names.
 */
public class JsonUtil {

	/**
	 * One shared Gson serves every call; it keeps no per-call state.
	 */
	private static final Gson gson = new Gson();

	/**
	 * Returns null for null or blank text and for anything Gson cannot read into cls.
	 */
	public static <T> T jsonToBean(String json, Class<T> cls) {
		// Whitespace-only text such as "  " counts as empty and gives null without calling Gson.
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return gson.fromJson(json, cls);
		} catch (RuntimeException e) {
			// A parse failure gives the same null as empty input, so callers cannot tell the two
			// apart.
			return null;
		}
	}
}
