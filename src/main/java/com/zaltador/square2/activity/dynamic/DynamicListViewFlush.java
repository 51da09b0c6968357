/*
 * When authorization is needed, the list loads through InnerTask, which first checks that the
 * current user follows at least one object, then refreshes the session id into the list flusher
 * and loads; otherwise the shared FlushTask is used. Results reach the screen through the handler
 * as App message codes.
 */
package com.zaltador.square2.activity.dynamic;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.DetailPullListViewFlush;
import com.zaltador.square2.activity.ListViewFlush;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.activity.userinfo.UserInfoHandler;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.vo.user.UserDetailInfo;
import com.zaltador.square2.vo.user.UserDetailInfoResult;

public class DynamicListViewFlush extends DetailPullListViewFlush
{
	public DynamicListViewFlush(Context ct)
	{
		super(ct);
	}

	public DynamicListViewFlush(Context ct, Handler handler)
	{
		super(ct, handler);
	}

	@Override
	protected BaseAsyncTask<ListFlushType, String> getExecutor(ListFlushType flushType)
	{
		return needAuthorize ? new InnerTask(ctx, handler) : new ListViewFlush.FlushTask(ctx, handler);
	}

	private class InnerTask extends BaseAsyncTask<ListFlushType, String>
	{
		protected InnerTask(Context ctx, Handler handler)
		{
			super(ctx, handler);
		}

		@Override
		protected Integer doInBackground(ListFlushType... params)
		{
			Integer result = SUCC;
			// With nothing followed, the handler gets FlushViewNoFollwObj, no load is attempted
			// and FAIL is returned.
			if (!hasFollowObj())
			{
				handler.sendEmptyMessage(App.FlushViewNoFollwObj);
				result = FAIL;
			} else
			{
				if (FlushFlag == ListFlushType.FooterAddList)// 加载更多,开始时间为list数据末尾数据
				{
					setFooterAddParams();
				}
				if (needAuthorize)
				{
					Authorize auth = new Authorize(ctx, handler);
					// The session id is refreshed before handleDataChange so the request carries a
					// current sid.
					String sid = auth.getSessionIdIfOutdate();
					listFlusher.setReqId(sid);
				}
				listData = listFlusher.handleDataChange(FlushFlag, listData);
				// FlushViewReady is sent only for a non-empty result; an empty load still returns
				// SUCC.
				if (listData != null && listData.size() > 0)
				{
					handler.sendEmptyMessage(App.FlushViewReady);
				}
			}

			return result;
		}

		private boolean hasFollowObj()
		{
			SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
			String userid = pref.readData("userId", null);

			UserInfoHandler userHandler = UserInfoHandler.getInstance();
			UserDetailInfoResult result = userHandler.getLastestInfo(ctx, userid);
			if (result != null && result.getUserInfo() != null)
			{
				return hasFollowObj(result.getUserInfo());
			}
			return false;
		}

		private boolean hasFollowObj(UserDetailInfo userDetail)
		{
			boolean result = false;
			String followStr = userDetail.getFollows();
			if (followStr != null && followStr.length() > 0)
			{
				// followStr must be numeric: "3" counts as following, "0" does not, and
				// non-numeric text throws NumberFormatException.
				result = (Integer.parseInt(followStr) > 0);
			}
			return result;
		}
	}
}
