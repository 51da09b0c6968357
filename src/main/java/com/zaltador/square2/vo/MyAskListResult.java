/*
 * A response that carries a list of DetailInfo asks next to the inherited error fields.
 * Node_AskList holds the key name "list".
 */
package com.zaltador.square2.vo;

import com.zaltador.square2.vo.askview.DetailInfo;

import java.util.List;

public class MyAskListResult extends ResponseState {

	private static final long serialVersionUID = 1L;
	public static String Node_AskList = "list";
	public List<DetailInfo> getAskList() {
		return askList;
	}
	public void setAskList(List<DetailInfo> askList) {
		this.askList = askList;
	}
	private List<DetailInfo> askList;
	
	
}
