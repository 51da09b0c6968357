/*
 * Fetches an initial batch of recommended users in the background: it posts a fixed query to the
 * follow-recommendation URL, parses the reply into a user list result, and sends the outcome to
 * the caller's Handler. It returns SUCC or FAIL as the task status, and supplies the HTTP cache
 * DAO to the refreshable base task.
 */
package com.zaltador.square2.activity.follow;

import android.app.Activity;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.ReflashAbleAysnTask;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.HttpCacheDao;
import com.zaltador.square2.db.dao.IDataDao;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.user.UserDetailInfo;
import com.zaltador.square2.vo.user.UserDetailListResult;

import java.util.List;

/**
 * 	首次进入推荐用户
 *
 */
public class GetRecommendUserListTask extends
		ReflashAbleAysnTask<String, String> {

	/**
	 * 每次取多少条
	 */
	public final int PageSize = 6;
	/**
	 * Holds the users from the last successful reply; it is also the object sent with
	 * GetUserInfoSucc.
	 */
	private List<UserDetailInfo> userList;
	
	public GetRecommendUserListTask(Activity ctx, Handler handler) {
		super(ctx, handler);
	}

	@Override
	protected Integer doInBackground(String... params) {
		// The offset parameter carries PageSize, so the request reads "offset=6&orderbytype=1".
		String reqParam ="offset="+PageSize+"&orderbytype=1";
		String jsonString = doHttpPost(UrlConfig.getFollowRecomList(),reqParam);
		UserDetailListResult result = JsonUtil.jsonToBean(jsonString,
				UserDetailListResult.class);
		Integer status;
		// A reply that cannot be turned into a result bean is reported to the handler as
		// ServerException.
		if (result == null) {
			sendMsg(App.ServerException, null);
			status = FAIL; // 协议封包错误 
		} else {
			String code = result.getErrCode();
			// Error code "0" means success. Any other code is parsed as a number and mapped to its
			// message text, which is sent with GetGroupInfoFail.
			if (code.equals("0")) {
				userList = result.getUserInfo();
				sendMsg(App.GetUserInfoSucc, userList);
				status = SUCC;	
			} else {
				String err = App.getErrMsgByCode(Integer.parseInt(code));
				sendMsg(App.GetGroupInfoFail, err);
				status = FAIL; //协议族返回业务逻辑错误 ==失败
			}
		}
		return status;
	}

	@Override
	protected IDataDao getDataDao() {
		return HttpCacheDao.getInstance(ctx);
	}

}
