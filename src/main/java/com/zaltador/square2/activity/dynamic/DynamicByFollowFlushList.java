package com.zaltador.square2.activity.dynamic;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.DetailListDataFlush;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.HttpCacheDao;
import com.zaltador.square2.db.dao.IDataDao;

/**
 * Feed of posts from followed users, keyed by the session id held in reqId.
 */
public class DynamicByFollowFlushList extends DetailListDataFlush
{
	public DynamicByFollowFlushList(Context ct, Handler h)
	{
		super(ct, h);
	}

	@Override
	public IDataDao getDataDao()
	{
		return HttpCacheDao.getInstance(ctx);
	}

	@Override
	public String getUrl(ListFlushType flushType)
	{
		return UrlConfig.getFollowViewsListURL();
	}

	@Override
	public String getReqParams(ListFlushType flushType)
	{
		StringBuilder sb = new StringBuilder();
		// The offset parameter carries the page size. Only "load more" sends start_time, so a
		// refresh always asks for the newest page.
		sb.append("sid=").append(reqId).append("&offset=").append(PageSize);
		if (flushType == ListFlushType.FooterAddList)
		{
			sb.append("&start_time=").append(startTime);
		}
		return sb.toString();
	}
}
