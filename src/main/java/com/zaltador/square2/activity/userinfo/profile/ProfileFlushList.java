/*
 * Supplies the request for a user's recent-items list, read and cached through HttpCacheDao: one
 * URL for every load type, and a query string built from inherited fields. Only a footer append
 * adds start_time, which pages backwards from the oldest loaded item.
 */
package com.zaltador.square2.activity.userinfo.profile;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.DetailListDataFlush;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.HttpCacheDao;
import com.zaltador.square2.db.dao.IDataDao;

public class ProfileFlushList extends DetailListDataFlush {

	private String askType = "";

	public ProfileFlushList(Context ct,
			Handler handler) {
		super(ct, handler);
	}

	@Override
	public IDataDao getDataDao() {
		return HttpCacheDao.getInstance(ctx);
	}

	@Override
	public String getUrl(ListFlushType type) {
		return UrlConfig.getLastestListByUserURL();
	}

	@Override
	public String getReqParams(ListFlushType type) {

		StringBuilder sb = new StringBuilder();
		// reqId, PageSize and startTime are inherited. offset carries the page size, and askType
		// defaults to empty, so "asktype=" is sent with no value.
		sb.append("userid=").append(reqId).append("&offset=").append(PageSize)
				.append("&asktype=").append(askType).append(
						"&withmetioninfo=1").append("&withfatherinfo=1");

		if (type == ListFlushType.FooterAddList) {
			sb.append("&start_time=").append(startTime);
		}

		return sb.toString();
	}

	public String getAskType() {
		return askType;
	}

	public void setAskType(String askType) {
		this.askType = askType;
	}

}
