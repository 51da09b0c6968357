/*
 * Supplies the private-message specifics to the generic ListDataFlush: the detail-list URL, the
 * request parameters for one conversation, and the parsing of the reply into PrivateDetail items.
 * setToUserId and setOrderBy must be called before a fetch. The session id, page size and start
 * time come from parent fields that the caller sets.
 */
package com.zaltador.square2.activity.privateMsg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.ListDataFlush;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.IDataDao;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.privatemsg.PrivateDeatilListResult;
import com.zaltador.square2.vo.privatemsg.PrivateDetail;

import java.util.List;

public class PrivateInfoListFlush extends ListDataFlush<PrivateDetail> {
	private String toUserId;
	private int orderBy = 1;

	public PrivateInfoListFlush(Context ct, Handler h) {
		super(ct, h);
	}

	@Override
	public IDataDao getDataDao() {
		// No data access object is supplied for these lists.
		return null;
	}

	@Override
	public String getUrl(ListFlushType type) {
		// The same URL serves every flush type; only the parameters differ.
		return UrlConfig.getPrivateMsgListDetailURL();
	}

	@Override
	public String getReqParams(ListFlushType type) {
		StringBuilder sb = new StringBuilder();
		// Produces a body such as sid=S&userid=U&offset=P&starttime=T&order=2, where offset
		// carries the page size.
		sb.append("sid=").append(reqId).append("&userid=").append(toUserId).append("&offset=").append(PageSize)
				.append("&starttime=").append(startTime);
		sb.append("&order=").append(orderBy);
		return sb.toString();
	}

	@Override
	protected List<PrivateDetail> parserJson(String jsonStr) {
		List<PrivateDetail> list = null;
		PrivateDeatilListResult result = JsonUtil.jsonToBean(jsonStr, PrivateDeatilListResult.class);

		// Failures are reported to the handler here and null is returned, which
		// PrivateInfoFlushTask treats as no new data.
		if (result == null) {
			handler.sendEmptyMessage(App.ServerException);
		} else {
			String code = result.getErrCode();
			if (code.equals("0")) {
				list = result.getPrivateDetailList();
			} else {
				String errmsg = App.getErrMsgByCode(Integer.parseInt(code));
				final Message msg = handler.obtainMessage(App.FlushViewError, errmsg);
				handler.sendMessage(msg);
			}
		}

		return list;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public void setOrderBy(int order) {
		this.orderBy = order;
	}
}
