/*
 * Reloads a profile page in the background: the user's details, their follow state, and a list of
 * DetailInfo items fetched through a ProfileFlushList. init must run before execute, because it
 * supplies the flush mode, the list loader and the current items. A footer load fetches only the
 * next page. Other modes first fetch the user's details when needUserReflash is set, then check
 * the follow state, then reload the list. onPostExecute sends FlushView with the new list or
 * FlushViewError.
 */
package com.zaltador.square2.activity.userinfo.profile;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.userinfo.followinfo.CheckFollowState;
import com.zaltador.square2.activity.userinfo.followinfo.FollowType;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.user.UserDetailInfoResult;

import java.util.ArrayList;
import java.util.List;

public class FlushProfileTask extends BaseAsyncTask<String, String> {
	private ListFlushType FlushFlag = ListFlushType.FlushFullList;
	private ProfileFlushList flushList = null; // 负责处理数据的对象
	private List<DetailInfo> listData = new ArrayList<DetailInfo>();
	private boolean needUserReflash = true; // 是否需要强制刷新用户信息
	
	protected FlushProfileTask(Context ctx, Handler handler) {
		super(ctx, handler);
	}

	/**
	 * Returns this so the call can be chained before execute; the given list is read for paging
	 * and then replaced.
	 */
	public FlushProfileTask init(ListFlushType flag, ProfileFlushList flusher, List<DetailInfo> data) {
		FlushFlag = flag;
		flushList = flusher;
		listData = data;
		return this;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Integer doInBackground(String... params) {
		// 3 means no uid was given, 2 means a failed user or list fetch, and 1 means success.
		Integer result = 3;

		if (params.length == 0) {
			return result;
		}
		String uid = params[0];		

		if (FlushFlag == ListFlushType.FooterAddList) {
			// 加载更多的情况下，不重新拉取用户信息
			result = flushList(uid);
		} else {
			if (needUserReflash) {
				// A failed user fetch skips both the follow check and the list.
				if (getPersionalInfo(uid)) {
					// 在获取用户信息成功后，检查用户的关注状态
					CheckFollowState chekcer = new CheckFollowState(ctx, handler);
					chekcer.check(uid, FollowType.FollowUser);
					result = flushList(uid);
				} else {
					result = 2;
				} 
			} else {
				result = flushList(uid);
			}
		}

		return result;
	}

	private int flushList(String id) {
		int result = 2;
		flushList.setReqId(id);
		
		if (FlushFlag == ListFlushType.FooterAddList) {
			setFooterAddParams();
		}
		// The list the loader returns replaces the held list; null counts as failure.
		listData = flushList.handleDataChange(FlushFlag, listData);
		if (listData != null) {
			result = 1;
		}
		
		return result;
	}

	private boolean getPersionalInfo(String uid) {
		boolean ret = false;
		UserDetailInfoResult userinfo = getLastestInfo(uid);
		if (userinfo == null) {
	        sendMsg(App.NetException, null);
		} else {
			String code = userinfo.getErrCode();
			if (code.equals("0")) {
				sendMsg(App.GetUserInfoSucc, userinfo.getUserInfo());
				ret = true;
			} else {
				int errCode = Integer.parseInt(code);
				String errMsg = App.getErrMsgByCode(errCode);
				sendMsg(App.GetUserInfoError, errMsg);
			}
		}
		
		return ret;
	}

	private UserDetailInfoResult getLastestInfo(String uid) {
		UserDetailInfoResult ret = null;
		
		NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);
		String url = UrlConfig.getUserInfoURL();
		
		StringBuilder postParam = new StringBuilder();
		postParam.append("id=").append(uid);
		
		String result = netServ.doHttpPost(url, postParam.toString());
		// No answer is reported once, by getPersionalInfo.
		if (result != null) {
			ret = JsonUtil.jsonToBean(result, UserDetailInfoResult.class);
		}
		return ret;
	}

	private void setFooterAddParams() {
		// Paging starts from the addtime of the last item already shown; with no items, no start
		// time is set.
		int len = listData.size();
		if (len > 0) {
			DetailInfo info = listData.get(len - 1);
			flushList.setStartTime(info.getAddtime());
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) {
			sendMsg(App.FlushView, listData);
		} else {
			sendMsg(App.FlushViewError, null);
		}
	}

	public void setNeedUserReflash(boolean needUserReflash) {
		this.needUserReflash = needUserReflash;
	}

}
