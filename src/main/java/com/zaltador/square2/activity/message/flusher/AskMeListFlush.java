/*
 * Builds the request for the ask-me detail list: the URL is fixed, responses are cached through
 * HttpCacheDao, and the query string depends on the flush type. A full or header load asks for one
 * page; a footer load also sends start_time so paging continues from where the list ended.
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
 * 问我的列表详情刷新
 */
public class AskMeListFlush extends DetailListDataFlush {
	
	public AskMeListFlush(Context ct, Handler h) {
		super(ct, h);
	}

	@Override
	public IDataDao getDataDao() {
		return HttpCacheDao.getInstance(ctx);
	}

	@Override
	public String getUrl(ListFlushType type) {
		return UrlConfig.getAskMeURL();
	}

	@Override
	public String getReqParams(ListFlushType type) {
		// Stays null for a footer load before startTime is set, and for any other flush type.
		String params = null;
		switch (type) {
		case FlushFullList:
		case HeaderAddList:
			params = new StringBuilder("sid=").append(reqId)
					.append("&offset=")
					.append(PageSize).toString();
			break;
		case FooterAddList:
			if (startTime != null) {
				params = new StringBuilder("sid=").append(reqId)
						.append("&offset=")
						.append(PageSize)
						.append("&start_time=")
						.append(startTime).toString();
			}
			break;
		default:
			break;
		}
		return params;
	}

}
