/*
 * Holds a tag list answer, with the response state inherited and the tags under the JSON key
 * "tags".
 */
package com.zaltador.square2.vo.tag;

import com.zaltador.square2.vo.ResponseState;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TagsNameResult extends ResponseState implements InstanceCreator<List<TagInfo>> {

	private static final long serialVersionUID = 1047381920562871350L;

	/**
	 * Stays null when the JSON has no "tags" key.
	 */
	private List<TagInfo> tags;

	public List<TagInfo> getTags() {
		return tags;
	}

	@Override
	public List<TagInfo> createInstance(Type type) {
		return new ArrayList<TagInfo>();
	}
}
