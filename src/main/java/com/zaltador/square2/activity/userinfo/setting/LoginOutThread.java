package com.zaltador.square2.activity.userinfo.setting;

import android.content.Context;
import android.content.Intent;

import com.zaltador.square2.App;
import com.zaltador.square2.db.dao.HttpCacheDao;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.UserInfoUtil;
import com.zaltador.square2.vo.user.UserDetailInfo;

/**
 * Logs out off the main thread. It clears the login flag and all preferences except nickName,
 * email and accountType. It also replaces the stored user info with an empty object, clears the
 * HTTP cache, and then broadcasts Logout.
 */
public class LoginOutThread extends Thread {
	private Context ctx;
	
	public LoginOutThread(Context ct) {
		ctx = ct;
	}
	
	@Override
	public void run() {
		App.Config.IsLogined = false;
		
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		// The values are read before clear() wipes them. A missing value is written back as null.
		String nickname = pref.readData("nickName", null);
		String email = pref.readData("email", null);
		String accountType = pref.readData("accountType", null);
		pref.clear();
		pref.writeData("nickName", nickname);
		pref.writeData("email", email);
		pref.writeData("accountType", accountType);
		
		UserDetailInfo info = new UserDetailInfo();
		UserInfoUtil.writeUserInfoObject(ctx, info);
		HttpCacheDao.getInstance(ctx).clear();
		// Sent last, so the screens it opens see the user logged out.
		ctx.sendBroadcast(new Intent("square.intent.action.Logout"));
	}
}
