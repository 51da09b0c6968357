/*
 * Holds two string codes for ask types: "1" for a reply and "0" for an ask.
 */
package com.zaltador.square2.vo;

public class AskType {

	public static String IsReply = "1";
	public static String IsAsk = "0";
	
}
