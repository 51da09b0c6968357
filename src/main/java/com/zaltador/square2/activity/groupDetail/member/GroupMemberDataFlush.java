/*
 * Loads one page of a group's member list from the server. It builds the request from the group
 * id, the page size and the page number kept by the base class, then turns the JSON reply into a
 * member list. A parse failure or a nonzero error code is posted to the handler, if one is set,
 * and yields a null list.
 */
package com.zaltador.square2.activity.groupDetail.member;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.ListDataFlush;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.IDataDao;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.group.GroupMemberInfo;
import com.zaltador.square2.vo.group.GroupMemberInfoResult;

import java.util.List;

public class GroupMemberDataFlush extends ListDataFlush<GroupMemberInfo> {

	public GroupMemberDataFlush(Context ct, Handler h) {
		super(ct, h);
	}

	@Override
	public IDataDao getDataDao() {
		return null;
	}

	@Override
	public String getUrl(ListFlushType type) {
		return UrlConfig.getGroupUserListURL();
	}

	@Override
	public String getReqParams(ListFlushType type) {
		StringBuilder sb = new StringBuilder();
		sb.append("groupid=").append(reqId);

		// offset carries the page size and page carries startTime. For this list startTime holds
		// the page number, which GroupMemberViewFlush advances before each footer load.
		sb.append("&offset=").append(PageSize);

		sb.append("&page=").append(startTime);

		return sb.toString();
	}

	@Override
	protected List<GroupMemberInfo> parserJson(String jsonStr) {
		List<GroupMemberInfo> list = null;

		GroupMemberInfoResult result = JsonUtil.jsonToBean(
				jsonStr, GroupMemberInfoResult.class);

		if (result == null) {
			if (handler != null) {
				handler.sendEmptyMessage(App.ServerException);
			}
		} else {
			String errcode = result.getErrCode();
			// Only error code "0" yields groupuserlist. Any other code is turned into a
			// FlushViewError message that carries its text.
			if (errcode.equals("0")) {
				list = result.groupuserlist;
			} else {
				if (handler != null) {
					String errmsg = App.getErrMsgByCode(Integer
							.parseInt(errcode));
					Message msg = handler.obtainMessage(
							App.FlushViewError, errmsg);
					handler.sendMessage(msg);
				}
			}
		}

		return list;
	}

}
