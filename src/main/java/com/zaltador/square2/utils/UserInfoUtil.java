/*
 * Stores the user's UserDetailInfo through SerializeUtil, prefixed by the internal files directory
 * path; writing names the file from the object's simple class name and reading from
 * UserDetailInfo's, so they meet for a plain UserDetailInfo, and a failed read gives null.
 */
package com.zaltador.square2.utils;

import android.content.Context;

import com.zaltador.square2.vo.user.UserDetailInfo;

public class UserInfoUtil {

	public static void writeUserInfoObject(Context ctx, UserDetailInfo info) {
		String dir = getUerInfoDir(ctx);
		SerializeUtil<UserDetailInfo> util = new SerializeUtil<UserDetailInfo>(
				dir);
		util.serialize(info);
	}
	
	public static UserDetailInfo getUserInfoObject(Context ctx){
		String dir = getUerInfoDir(ctx);
		SerializeUtil<UserDetailInfo> util = new SerializeUtil<UserDetailInfo>(
				dir);
		String classname = UserDetailInfo.class.getSimpleName();
		UserDetailInfo info = util.deserialize(classname);
		return info;
	}

	private static String getUerInfoDir(Context ctx) {
		return ctx.getFilesDir().getPath();
	}

}
