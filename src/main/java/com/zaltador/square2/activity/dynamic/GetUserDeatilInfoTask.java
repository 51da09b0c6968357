/*
 * Fetches the current user's latest details in the background, then copies the area id, city and a
 * timestamp into shared preferences. A busy dialog is shown before the fetch and dismissed after
 * callListener, if set, is told of success or failure, so callers learn the outcome through the
 * listener.
 */
package com.zaltador.square2.activity.dynamic;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.userinfo.UserInfoHandler;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.vo.user.UserDetailInfo;
import com.zaltador.square2.vo.user.UserDetailInfoResult;

import java.util.Date;

public class GetUserDeatilInfoTask extends BaseAsyncTask<String, Void>
{
	protected GetUserDeatilInfoTask(Context ctx, Handler handler)
	{
		super(ctx, handler);
	}

	@Override
	protected void onPreExecute()
	{
		showBusyDialog(ctx.getResources().getString(R.string.square_data_loading));
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		Integer result = FAIL;// 返回值：1为成功，2为失败
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		String userid = pref.readData("userId", null);

		UserInfoHandler userHandler = UserInfoHandler.getInstance();
		UserDetailInfoResult datas = userHandler.getLastestInfo(ctx, userid);

		if (datas != null)
		{
			String code = datas.getErrCode();
			if ("0".equals(code))
			{
				UserDetailInfo info = datas.getUserInfo();
				String areaid = info.getAreaid();

				// The same area id is stored under two keys, and locate_time records when this
				// refresh happened, in milliseconds since the epoch.
				pref.writeData("areaid", areaid);
				pref.writeData("locate_area_id", areaid);
				pref.writeData("locate_area_name", info.getCity());
				pref.writeData("locate_time", new Date().getTime());
				result = SUCC;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (result.intValue() == SUCC)
		{
			if (callListener != null)
			{
				callListener.onExecuteSucc();
			}
		}
		else if (callListener != null)
		{
			callListener.onExecuteFail();
		}
		super.dimissDialog();
	}
}
