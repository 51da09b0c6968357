/*
 * Integer codes for whether a list shows follows or followers.
 */
package com.zaltador.square2.activity.userinfo.followinfo;

public class InfoType {
	/**
	 * 关注
	 */
	public static int FollowType = 1;
	/**
	 * 粉丝
	 */
	public static int FollowerTyle = 2;
}
