/*
 * A response holding a page of DetailInfo records and related TagInfo entries next to the
 * inherited error fields. As a Gson InstanceCreator, it also supplies the empty lists for both.
 */
package com.zaltador.square2.vo.askview;

import com.zaltador.square2.vo.ResponseState;
import com.zaltador.square2.vo.tag.TagInfo;
import com.google.gson.InstanceCreator;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DetailInfoResult extends ResponseState implements InstanceCreator<Serializable> {

	private static final long serialVersionUID = 8638771763655772776L;
	private List<DetailInfo> list;
	private List<TagInfo> related_tags;
	
	public List<TagInfo> getTagList() {
		return related_tags;
	}
	public void setTagList(List<TagInfo> tagList) {
		this.related_tags = tagList;
	}
	
	public List<DetailInfo> getInfoList() {
		return list;
	}
	public void setInfoList(List<DetailInfo> infoList) {
		this.list = infoList;
	}
	
	/**
	 * Returns an ArrayList with starting capacity 20 for List<DetailInfo> and 4 for List<TagInfo>.
	 * These capacities are only starting sizes and grow as needed. Any other type, including a
	 * bare DetailInfo, returns null, since the type must equal one of these two list types
	 * exactly.
	 */
	@Override
	public Serializable createInstance(Type type) {
		if (type.equals(new TypeToken<List<DetailInfo>>() {}.getType())) {  
			return new ArrayList<DetailInfo>(20);  
		} else if (type.equals(new TypeToken<List<TagInfo>>() {}.getType())) {  
			return  new ArrayList<TagInfo>(4); 
		}
		return null;
	}
	
}
