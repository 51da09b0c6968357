/*
 * An AsyncTask that loads recommended tags. doInBackground uses the response cached under
 * App.KeyRecommendTags if one is present; otherwise it posts to the recommend-tags URL and parses
 * the JSON. Network, parse and server-code failures are posted as Handler messages from the
 * background thread. The task returns null on any failure. onPostExecute then calls
 * RunCallBack.onSucc for a non-null list and onFail otherwise, so a callback set after the task
 * finishes is never called.
 */
package com.zaltador.square2.activity.post.tag;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.tag.RecommendTagsResult;
import com.zaltador.square2.vo.tag.TagInfo;

import java.util.List;

/**
 * 
 * 功能描述 : 获取推荐标签的异步任务
 *
 */
public class GetTagsTask extends AsyncTask<String, String, List<TagInfo>> 
{
	private Context ctx;
	/**
	 * This is read only in onPostExecute, so it must be set before the task completes.
	 */
	private RunCallBack callback;
	protected Handler handler;
	
	/**
	 * 
	 * 功能描述 : 任务结束后的回调接口
	 *
	 */
	public interface RunCallBack
	{
		void onSucc(List<TagInfo> tags);
		void onFail();
	}
	
	public GetTagsTask(Context context, Handler handler)
	{
		ctx = context;
		this.handler = handler;
	}

	@Override
	protected List<TagInfo> doInBackground(String... params) 
	{
		List<TagInfo> list = null;
		RecommendTagsResult result;
		// A good response is cached in App.ObjCache, so only a run without a cached entry goes to
		// the network.
		if (App.ObjCache.containsKey(App.KeyRecommendTags))
		{
			result = (RecommendTagsResult) App.ObjCache.get(App.KeyRecommendTags);
		}
		else
		{
			String respStr = doHttpPost();
			if (respStr == null)
			{
				sendMsg(App.NetException, null);
				return list;
			}
			
			result = JsonUtil.jsonToBean(respStr, RecommendTagsResult.class);
			// Only a response whose errCode is "0" is cached. A failed response is fetched again
			// on the next run.
			if (result != null && "0".equals(result.getErrCode()))
				App.ObjCache.put(App.KeyRecommendTags, result);
		}
		
		if (result == null)
		{
			sendMsg(App.ServerException, null);
		}
		else
		{
			String code = result.getErrCode();
			if (code.equals("0"))
			{
				// A "0" response whose tag list is null still returns null, which leads to onFail.
				list = result.getTags();
			}
			else 
			{
				// The server's code must be numeric. It is turned into a message text that is sent
				// as the message's obj.
				String err = App.getErrMsgByCode(Integer.parseInt(code));
				sendMsg(App.GetTagsErr, err);
			}
		}
		return list;
	}
	
	protected void sendMsg(int what, Object obj)
	{
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		// The message is built either way but sent only when a handler was given. Without one,
		// failures are reported only through onFail.
		if (handler != null)
		{
			handler.sendMessage(msg);
		}
	}
	
	private String doHttpPost()
	{
		String url = UrlConfig.getRecommendTagsURL();
		return NetAccessUtil.getInstance(ctx).doHttpPost(url, null);
	}
	
	@Override
	protected void onPostExecute(List<TagInfo> result) 
	{
		// Exactly one of onSucc or onFail runs, and only when a callback is set.
		if (result != null)
		{
			if (callback != null)
			{
				callback.onSucc(result);
			}
		}
		else
		{
			if (callback != null)
			{
				callback.onFail();
			}
		}
	}
	
	@Override
	protected void onCancelled()
	{
		// After cancellation the context reference is cleared.
		ctx = null;
		super.onCancelled();
	}
	
	public void setCallback(RunCallBack callback)
	{
		this.callback = callback;
	}
}
