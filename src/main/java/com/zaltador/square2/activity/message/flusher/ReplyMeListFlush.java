/*
 * Builds the reply-me detail list request, with responses cached through HttpCacheDao. Every flush
 * type asks for one page; only a footer load sends the real startTime, and the others send
 * start_time=0.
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
 * 回我的列表详情刷新
 */
public class ReplyMeListFlush extends DetailListDataFlush {
	
	public ReplyMeListFlush(Context ct, Handler h) {
		super(ct, h);
	}

	@Override
	public IDataDao getDataDao() {
		return HttpCacheDao.getInstance(ctx);
	}

	@Override
	public String getUrl(ListFlushType type) {
		return UrlConfig.getRelpyMeURL();
	}

	@Override
	public String getReqParams(ListFlushType type) {
		// Unlike the ask-me flusher, every flush type gets a query string; with PageSize 20, a
		// header load gives sid=<reqId>&offset=20&start_time=0.
		return new StringBuilder("sid=").append(reqId)
				.append("&offset=")
				.append(PageSize)
				.append("&start_time=")
				.append(type == ListFlushType.FooterAddList ? startTime : "0").toString();
	}

}
