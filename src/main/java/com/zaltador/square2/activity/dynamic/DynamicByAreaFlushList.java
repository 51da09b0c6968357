/*
 * Supplies the area-filtered list loader: data is read and cached through HttpCacheDao, the
 * request always goes to the full list URL, and the query is built from the user's area id so the
 * list is narrowed to one region.
 */
package com.zaltador.square2.activity.dynamic;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.DetailListDataFlush;
import com.zaltador.square2.activity.userinfo.UserInfoHandler;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.HttpCacheDao;
import com.zaltador.square2.db.dao.IDataDao;

public class DynamicByAreaFlushList extends DetailListDataFlush
{
	private UserInfoHandler handleAreaId = UserInfoHandler.getInstance();

	public DynamicByAreaFlushList(Context ct, Handler h)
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
		return UrlConfig.getFullListURL();
	}

	@Override
	public String getReqParams(ListFlushType flushType)
	{
		// The area id is looked up on every call rather than cached, with reqId passed through to
		// the handler.
		String areaid = handleAreaId.getUserAreaId(ctx, reqId);
		StringBuilder sb = new StringBuilder();
		sb.append("areaid=").append(areaid).append("&offset=").append(PageSize).append("&withmetioninfo=1").append("&withfatherinfo=1");
		if (flushType == ListFlushType.FooterAddList)
		{
			sb.append("&start_time=").append(startTime);
		}
		return sb.toString();
	}
}
