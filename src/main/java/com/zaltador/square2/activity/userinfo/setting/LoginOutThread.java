package com.zaltador.square2.activity.userinfo.setting;

import android.content.Context;

import com.zaltador.square2.App;
import com.zaltador.square2.db.dao.HttpCacheDao;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.UserInfoUtil;
import com.zaltador.square2.vo.user.UserDetailInfo;

/**
 * Logs out off the main thread. It clears the login flag and all preferences except nickName and
 * accountType. It also replaces the stored user info with an empty object and clears the HTTP
 * cache.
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
		// Both values are read before clear() wipes them. A missing value is written back as null.
		String nickname = pref.readData("nickName", null);
		String accountType = pref.readData("accountType", null);
		pref.clear();
		pref.writeData("nickName", nickname);
		pref.writeData("accountType", accountType);
		
		UserDetailInfo info = new UserDetailInfo();
		UserInfoUtil.writeUserInfoObject(ctx, info);
		HttpCacheDao.getInstance(ctx).clear();
		
	}
}
