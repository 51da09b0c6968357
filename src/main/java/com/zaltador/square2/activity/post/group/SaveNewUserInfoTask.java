/*
 * Writes a list of users to the local user store on a background thread through
 * UserInfoDao.smartSaveInfoList. Only the first list argument is used, and a call with none does
 * nothing.
 */
package com.zaltador.square2.activity.post.group;

import android.content.Context;
import android.os.AsyncTask;

import com.zaltador.square2.db.dao.UserInfoDao;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.List;

/**
 * desc : 本地存储接口数据
 * 
 */
public class SaveNewUserInfoTask extends AsyncTask<List<UserInfo>, Void, Void> {

    private Context ctx;

    public SaveNewUserInfoTask(Context ctx) {
        super();
        this.ctx = ctx;
    }

    @Override
    protected Void doInBackground(List<UserInfo>... params) {
        if (params == null || params.length == 0) {
            return null;
        }
        UserInfoDao userDao = UserInfoDao.getInstance(ctx);
        userDao.smartSaveInfoList(params[0]);
        return null;
    }
}
