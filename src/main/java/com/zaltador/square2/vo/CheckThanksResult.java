/*
 * A response that holds one result string; Node_Result names its JSON key, "result", which matches
 * the field.
 */
package com.zaltador.square2.vo;

public class CheckThanksResult extends ResponseState {

	public static final String Node_Result = "result";
	private static final long serialVersionUID = -212154780831388389L;
	
	public String result;
}
