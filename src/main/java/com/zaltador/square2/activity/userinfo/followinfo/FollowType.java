/*
 * Integer codes for the followtype values: a user or a group.
 */
package com.zaltador.square2.activity.userinfo.followinfo;

public class FollowType {
	/**
	 * 用户关注/粉丝
	 */
	public static int FollowUser = 1;
	/**
	 * 圈子参与/关注
	 */
	public static int FollowGroup = 2;
}
