/*
 * Builds the URL and query string used to page a group's activity list. Full refresh and pull-down
 * both request the first PageSize items for reqId. Footer loading also passes start_time, and
 * yields null while no start time is known. No DAO is supplied.
 */
package com.zaltador.square2.activity.groupDetail;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.DetailListDataFlush;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.IDataDao;

public class GroupActiveInfoFlush extends DetailListDataFlush {

	public GroupActiveInfoFlush(Context ctx, Handler handler) {
		super(ctx, handler);
	}

	@Override
	public IDataDao getDataDao() {
		// Null, so the base flush gets no local data store for this list.
		return null;
	}

	@Override
	public String getUrl(ListFlushType type) {
		return UrlConfig.getGroupActiveListURL();
	}

	@Override
	public String getReqParams(ListFlushType type) {
		String reqParams = null;
		// For example, with reqId "12" a full refresh sends "groupid=12&offset=<PageSize>", and a
		// footer load appends "&start_time=<startTime>".
		switch (type) {
		case FlushFullList:// 从服务器取数据
		case HeaderAddList:
			reqParams = "groupid=" + reqId + "&offset=" + PageSize;
			break;
		case FooterAddList:// 加载服务器数据
			// Without a start time, footer loading has no point to continue from, so the params
			// stay null.
			if(startTime != null){
				reqParams = "groupid=" + reqId + "&offset=" + PageSize + "&start_time=" + startTime;
			}
			break;
		// Any other flush type returns null params.
		default:
			break;
		}
		return reqParams;
	}

}
