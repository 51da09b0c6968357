/*
 * Fetches a page of private messages in the background, merges it into the conversation list and
 * hands the resulting list to the handler. init must be called before execute: it supplies the
 * shared PrivateInfoListFlush, which does the request and parsing, and the list currently shown.
 * HeaderAddList appends newer messages after the last one held, using that message's time as the
 * start time. Any other flush type replaces the list outright.
 */
package com.zaltador.square2.activity.privateMsg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.vo.privatemsg.PrivateDetail;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PrivateInfoFlushTask extends BaseAsyncTask<ListFlushType, Void> {
	private PrivateInfoListFlush flushList;
	private List<PrivateDetail> listData = null;

	protected PrivateInfoFlushTask(Context ctx, Handler handler) {
		super(ctx, handler);
	}

	public PrivateInfoFlushTask init(PrivateInfoListFlush listFlush, List<PrivateDetail> list) {
		this.flushList = listFlush;
		this.listData = list;
		return this;
	}

	@Override
	protected Integer doInBackground(ListFlushType... params) {
		// Only an empty argument array yields 3; a failed or empty fetch still returns 1, so the
		// handler receives the unchanged list.
		int resultFlag = 1;
		if (params.length == 0) {
			resultFlag = 3;
		} else {
			ListFlushType FlushFlag = params[0];
			Authorize auth = new Authorize(ctx, handler);
			// Sets the session id on the flush object before it builds its request.
			String sid = auth.getSessionIdIfOutdate();

			flushList.setReqId(sid);
			if (FlushFlag == ListFlushType.HeaderAddList) {
				setHeaderAddParams();
			}

			List<PrivateDetail> list = new ArrayList<PrivateDetail>(0);
			list = flushList.handleDataChange(FlushFlag, list);
			// A null or empty result, which parserJson returns after reporting a server error,
			// leaves listData as it was.
			if (list != null && list.size() > 0) {
				if (FlushFlag == ListFlushType.HeaderAddList) {
					// Changed as a copy: the list on screen must not change off the UI thread.
					listData = new ArrayList<PrivateDetail>(listData);
					// 如果 startTime 那条信息，在新请求的list中， 需要进行删除
					int index = listData.size() - 1;
					// The check compares only the users of the last held item and the first
					// fetched item; when they are equal, the held item is dropped before
					// appending.
					if (index >= 0) {
						UserInfo lastUserInfo = listData.get(index).getUserInfo();
						UserInfo firstUserInfo = list.get(0).getUserInfo();
						if (lastUserInfo.equals(firstUserInfo)) {
							listData.remove(index);
						}
					}

					listData.addAll(list);
				} else {
					// The list passed to init is emptied, and the field then points at the fetched
					// list.
					listData.clear();
					listData = list;
				}
			}
		}
		return resultFlag;
	}

	private void setHeaderAddParams() {
		// With an empty list, the start time is left as the flush object already had it.
		int len = listData.size();
		if (len > 0) {
			PrivateDetail info = listData.get(len - 1);
			flushList.setStartTime(info.addtime);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result.intValue() == 1) {
			Message msg = handler.obtainMessage(App.FlushViewReady, listData);
			handler.sendMessage(msg);

		} else {
			handler.sendEmptyMessage(App.FlushViewError);
		}
	}
}
