/*
 * Maps a numeric action id to the bracketed label shown before a partner app's post.
 */
package com.zaltador.square2.service.TextHandle;

import com.zaltador.square2.AppActionType;

/**
 * Labels put before the content of a post made through a partner app.
 */
public class ActionSpanCreator {

	/**
	 * The label for an AppActionType id ("1" to "5"), ending with its closing bracket so that the
	 * content can follow directly; "" for any other id.
	 */
	public static String getAppActionString(String appActionId) {
		// The id is parsed as an int, so a non-numeric or null id throws NumberFormatException
		// instead of returning "".
		switch (Integer.parseInt(appActionId)) {
		case AppActionType.ActionShare:
			return "【分享】";
		case AppActionType.ActionComment:
			return "【点评】";
		case AppActionType.Actioncorrect:
			return "【纠错】";
		case AppActionType.ActionAdd:
			return "【添加】";
		case AppActionType.ActionUpdate:
			return "【更新】";
		default:
			return "";
		}
	}
}
