/*
 * Distinct int constants 1 to 5, one for each action kind, used for comparing action types.
 */
package com.zaltador.square2;

public class AppActionType {

	public static final int ActionShare = 1;
	public static final int ActionComment = 2;
	public static final int Actioncorrect = 3;
	public static final int ActionAdd = 4;
	public static final int ActionUpdate = 5;

}
