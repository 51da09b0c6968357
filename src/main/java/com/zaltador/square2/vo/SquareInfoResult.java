/*
 * A response wrapping one SquareInfo summary next to the inherited error fields, and acting as
 * Gson's creator for that summary.
 */
package com.zaltador.square2.vo;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class SquareInfoResult extends ResponseState implements InstanceCreator<SquareInfo>{

	private static final long serialVersionUID = 2095312352151292662L;
	private SquareInfo summaryinfo;
	
	/**
	 * Returns a new, empty SquareInfo for any requested type; Gson then fills its fields from the
	 * JSON.
	 */
	@Override
	public SquareInfo createInstance(Type type) {
		
		return new SquareInfo();
	}
	
	public SquareInfo getSummaryInfo() {
		return summaryinfo;
	}
	public void setSummaryInfo(SquareInfo summaryInfo) {
		this.summaryinfo = summaryInfo;
	}

}
