/*
 * Supplies the URL, query string and JSON parsing for the private message list, with no cache DAO.
 * Every request carries the page size and a sort order. parserJson turns the response into items;
 * on failure it posts a message to the handler and returns null.
 */
package com.zaltador.square2.activity.message.flusher;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.ListDataFlush;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.IDataDao;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.privatemsg.PrivateListItem;
import com.zaltador.square2.vo.privatemsg.PrivateListResult;

import java.util.List;

/**
 * 私信列表
 */
public class PrivateMsgListFlush extends ListDataFlush<PrivateListItem> {
	/**
	 * Sent as the order parameter; it is 1 unless setOrderBy changes it before a request.
	 */
	private int orderBy = 1;

	public PrivateMsgListFlush(Context ct, Handler h) {
		super(ct, h);
	}

	@Override
	public IDataDao getDataDao() {
		return null;
	}

	@Override
	public String getUrl(ListFlushType type) {
		return UrlConfig.getPrivateMsgListURL();
	}

	@Override
	public String getReqParams(ListFlushType type) {
		// Only a footer load pages from startTime; the others ask for the newest page.
		StringBuilder sb = new StringBuilder();
		// For example, with reqId s1 and PageSize 20, a header load sends
		// sid=s1&offset=20&starttime=0&order=1.
		sb.append("sid=").append(reqId).append("&offset=").append(PageSize)
				.append("&starttime=").append(type == ListFlushType.FooterAddList ? startTime : "0").append("&order=")
				.append(orderBy);
		return sb.toString();
	}

	@Override
	protected List<PrivateListItem> parserJson(String jsonStr) {
		List<PrivateListItem> list = null;
		PrivateListResult result = JsonUtil.jsonToBean(jsonStr, PrivateListResult.class);
		// If the JSON cannot be parsed, the handler gets ServerException and the caller gets null.
		if (result == null) {
			handler.sendEmptyMessage(App.ServerException);
		} else {
			String code = result.getErrCode();
			if (code.equals("0")) {
				list = result.getPrivateItemList();
			} else {
				// Any code other than "0" is read as a decimal integer to look up the error text,
				// which is sent as the FlushViewError message object.
				String errmsg = App.getErrMsgByCode(Integer.parseInt(code));
				Message msg = handler.obtainMessage(App.FlushViewError, errmsg);
				handler.sendMessage(msg);
			}
		}
		return list;
	}

	/**
	 * 设置私信排序方式
	 * @param order 排序方式，默认为1
	 */
	public void setOrderBy(int order) {
		this.orderBy = order;
	}

}
