/*
 * Fetches a short list of popular tags in the background and delivers it either to a list adapter
 * or as a handler message. doInBackground builds a form-encoded body, posts it and parses the
 * reply. The body is scoped to an area when the first parameter resolves to one, and is global
 * otherwise. On success the tags are kept in tagInfos so that onPostExecute, on the UI thread, can
 * hand them to the adapter; with no adapter they go out as a message instead. Failures are
 * reported only as messages, and the busy dialog opened in onPreExecute is closed in every case.
 */
package com.zaltador.square2.activity.discover;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.activity.ReflashAbleAysnTask;
import com.zaltador.square2.activity.userinfo.UserInfoHandler;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.HttpCacheDao;
import com.zaltador.square2.db.dao.IDataDao;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.SDCardFileUtil;
import com.zaltador.square2.vo.tag.TagInfo;
import com.zaltador.square2.vo.tag.TagsNameResult;

import java.util.ArrayList;

/**
 * 获取热门标签
 */
public class GetHitTopTagTask extends ReflashAbleAysnTask<String, String>
{
	public final String CachePath = SDCardFileUtil.getAppSdCardPath();
	
	//最大取值数量
	public final int MaxPageSize = 6;
	
	//不按地区取热门标签
	private final int SummaryTagtype = 3;
	
	//按地区取热门标签
	private final int ArarTagtype = 1;

	/**
	 * Written on the worker thread in doInBackground and read in onPostExecute; stays null when
	 * the request fails.
	 */
	private ArrayList<TagInfo> tagInfos;
	private CustomBaseAdapter<TagInfo> adapter;
	
	/**
	 * Leaves adapter null, so a successful result is delivered as the GetHitTopTags message
	 * instead of a list refresh.
	 */
	protected GetHitTopTagTask(Context ctx, Handler handler)
	{
		super(ctx, handler);
	}
	
	public GetHitTopTagTask(Context ctx, Handler handler, CustomBaseAdapter<TagInfo> adapter)
	{
		this(ctx, handler);
		this.adapter = adapter;
	}

	@Override
	protected void onPreExecute()
	{
		showBusyDialog("获取数据中...");
	}
	
	@Override
	protected Integer doInBackground(String... params)
	{
		Integer ret;
		// With area id 12 the body becomes areaid=12&offset=6&counttype=1; without one it is
		// offset=6&counttype=3.
		String postData = "offset=" + MaxPageSize + "&counttype=";
		String areaId = null;
		if(params != null && params.length > 0)
		{
			// A null or empty area id falls through to the global query below.
			areaId = UserInfoHandler.getInstance().getUserAreaId(ctx, params[0]);
		}
		
		if(areaId != null && areaId.length() > 0)
		{
			postData = "areaid=" + areaId + "&" +
					  postData + ArarTagtype;
		}
		else
		{
			postData = postData + SummaryTagtype;
		}
		
		String url = UrlConfig.getHitTopTagsURL();
		
		String json = doHttpPost(url, postData);
		if(json == null)
		{
			ret = FAIL;
			sendMsg(App.NetException, null);
		}
		else
		{
			TagsNameResult result = JsonUtil.jsonToBean(json, TagsNameResult.class);
			// A reply that cannot be parsed, or carries no code, gives result 2 and message 258.
			String errCode = result == null ? null : result.getErrCode();
			if(errCode == null)
			{
				ret = FAIL;
				sendMsg(App.ServerException, null);
			}
			else if("0".equals(errCode))
			{
				ret = SUCC;
				tagInfos = (ArrayList<TagInfo>)result.getTags();
				// With an adapter, delivery waits for onPostExecute, because the adapter's list
				// must be changed on the UI thread.
				if(adapter == null)
					sendMsg(App.GetHitTopTags, tagInfos);
			}
			else
			{
				// Any code other than "0" is turned into readable text through the app's code
				// table and sent with the failure message.
				String errMsg = App.getErrMsgByCode(Integer.parseInt(errCode));
				sendMsg(App.GetTagsErr, errMsg);
				ret = FAIL;
			}
		}
		
		return ret;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		dimissDialog();
		// The dialog closes on every outcome; the list is replaced only when the fetch succeeded
		// and an adapter was given.
		if(result == SUCC && adapter != null)
		{
			adapter.setListData(tagInfos);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected IDataDao getDataDao()
	{
		return HttpCacheDao.getInstance(ctx);
	}
}
