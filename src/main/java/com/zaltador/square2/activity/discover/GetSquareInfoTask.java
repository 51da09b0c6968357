/*
 * Posts an empty body to the square information address on a worker thread and reports the outcome
 * only through handler messages. A reply that cannot be parsed sends a server-error message. Code
 * "0" sends the summary info with the success message, and any other code is turned into text and
 * sent with the failure message.
 */
package com.zaltador.square2.activity.discover;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.SquareInfoResult;

/**
 * 获取广场信息
 */
public class GetSquareInfoTask extends BaseAsyncTask<Void, Void>
{
	protected GetSquareInfoTask(Context ctx, Handler handler)
	{
		super(ctx, handler);
	}
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		Integer ret;
		String url = UrlConfig.getSquareInfoURL();
		String jsonString = doHttpPost(url, "");
		SquareInfoResult result = JsonUtil.jsonToBean(jsonString, SquareInfoResult.class);
		if(result == null)
		{
			ret = FAIL;
			sendMsg(App.ServerException, null);
		}
		else
		{
			String errcode = result.getErrCode();
			if(errcode.equals("0"))
			{
				ret = SUCC;
				sendMsg(App.GetSquareInfoSucc, result.getSummaryInfo());
			}
			else
			{
				ret = FAIL;
				String errmsg = App.getErrMsgByCode(Integer.parseInt(errcode));
				sendMsg(App.GetSquareInfoFail, errmsg);
			}
		}
		return ret;
	}

}
