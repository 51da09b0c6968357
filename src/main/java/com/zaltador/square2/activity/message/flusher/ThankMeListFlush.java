/*
 * Builds the thank-me detail list request, with responses cached through HttpCacheDao. The query
 * string has the same shape as the reply-me list: one page per request, with start_time taken from
 * startTime on a footer load and 0 otherwise.
 */
package com.zaltador.square2.activity.message.flusher;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.DetailListDataFlush;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.HttpCacheDao;
import com.zaltador.square2.db.dao.IDataDao;

/**
 * 赞我的刷新
 */
public class ThankMeListFlush extends DetailListDataFlush {
	
	public ThankMeListFlush(Context ct, Handler h) {
		super(ct, h);
	}

	@Override
	public IDataDao getDataDao() {
		return HttpCacheDao.getInstance(ctx);
	}

	@Override
	public String getUrl(ListFlushType type) {
		return UrlConfig.getThankMeURL();
	}

	@Override
	public String getReqParams(ListFlushType type) {
		// Every flush type gets sid, offset and start_time, so this result is never null.
		return new StringBuilder("sid=").append(reqId)
				.append("&offset=")
				.append(PageSize)
				.append("&start_time=")
				.append(type == ListFlushType.FooterAddList ? startTime : "0").toString();
	}

}
