/*
 * Refreshes one message list in the background. doInBackground takes a ListFlushType, sets the
 * session id on the ListDataFlush, and lets it load or extend the list. It can also post the item
 * ids to mark items the user has thanked. onPostExecute turns the state into a message: 1 sends
 * FlushViewReady with the list and 2 sends FlushViewEmpty. For 3 a server-error message has
 * already been sent, and -1 (no parameters) sends nothing. init, and setNeedCheck if wanted, must
 * be called before execute.
 */
package com.zaltador.square2.activity.message;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.ListDataFlush;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.HttpCacheDao;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.CheckThanksResult;
import com.zaltador.square2.vo.askview.DetailInfo;

import java.util.List;

public class MessageFlushTask extends BaseAsyncTask<ListFlushType, String> {
	private ListDataFlush flushList;
	private List<DetailInfo> listData = null;
	private boolean IsNeedCheck = false;
	private Handler handler;
	private Context ctx;

	public MessageFlushTask(Context ctx, Handler handler) {
		super(ctx, handler);
		this.ctx = ctx;
		this.handler = handler;
	}

	public MessageFlushTask init(ListDataFlush listFlush,
			List<DetailInfo> listData) {
		this.flushList = listFlush;
		this.listData = listData;
		return this;
	}

	@Override
	protected Integer doInBackground(ListFlushType... params) {
		if (params.length == 0) {
			return -1;
		}
		ListFlushType FlushFlag = params[0];
		Authorize auth = new Authorize(ctx, handler);
		String sid = auth.getSessionIdIfOutdate();
		flushList.setReqId(sid);
		// A footer load continues from the oldest item already shown.
		if (FlushFlag == ListFlushType.FooterAddList) {
			// 更新查询参数
			setFooterAddParams();
		}
		listData = flushList.handleDataChange(FlushFlag, listData);
		// A header refresh that comes back with an empty list falls back to a full reload.
		if (FlushFlag == ListFlushType.HeaderAddList && listData != null
				&& listData.size() == 0) {
			listData = flushList
					.handleDataChange(ListFlushType.FlushFullList, listData);
		}
		// An empty full reload ends as state 2 without the thanks check.
		if(FlushFlag == ListFlushType.FlushFullList && (listData == null
				|| listData.size() == 0)) {
			return 2;
		}else if (IsNeedCheck)
			return checkThanksState(sid, listData);
		else
			return 1;
	}

	private int checkThanksState(String sid, List<DetailInfo> listData) {
		int state = 1;
		if (listData != null && listData.size() != 0) {
			// Each id is followed by a comma, so ids 7 and 9 give "7,9,". Null items are skipped.
			String asksId = getCheckThanksParams(listData);
			String json;
			String url = UrlConfig.getCheckThanksURL();
			String param = "sid=" + sid + "&asks_id=" + asksId;
			json = doHttpPost(url, param);
			String requestName = flushList.getClass().getSimpleName() + "&asks_id=" + asksId;
			// When the request fails, fall back to the cached response for this URL, list class
			// and these ids.
			if(json==null){
				json=HttpCacheDao.getInstance(ctx).getJson(url,requestName);
			}
			if (json != null) {
				// The JSON is written back to the cache even when it was just read from there.
				HttpCacheDao.getInstance(ctx).saveJson(url, requestName, json);
				CheckThanksResult checkThanksResult = JsonUtil
						.jsonToBean(json, CheckThanksResult.class);
				if (checkThanksResult == null) {
					sendMsg(App.ServerException, null);
					state = 3;
				} else {
					String errCode = checkThanksResult.getErrCode();
					// "0" means success; any other code is parsed as an int to look up the error
					// text, and the result is state 2.
					if (errCode.equals("0")) {
						updateByThanksState(checkThanksResult.result, listData);
					} else {
						String errMsg = App
								.getErrMsgByCode(Integer.parseInt(errCode));
						sendMsg(App.CheckThanksFail, errMsg);
						state = 2;
					}
				}
			} else {
				// With no response and no cache entry, the result is state 2 without a message.
				state = 2;
			}
		}
		return state;
	}

	private String getCheckThanksParams(List<DetailInfo> listData) {
		StringBuilder asksBuilder = new StringBuilder();
		int len = listData.size();
		for (int i = 0; i < len; i++) {
			DetailInfo info = listData.get(i);
			if (info != null) {
				asksBuilder.append(info.getId()).append(",");
			}
		}
		return asksBuilder.toString();
	}

	/**
	 * Example: result "1,0" for items 7 and 9 marks only item 7 as thanked.
	 */
	private void updateByThanksState(String result, List<DetailInfo> listData) {
		if (result != null) {
			String[] arr = result.split(",");
			int len = arr.length;
			// Flags are matched to listData by position; only "1" marks an item thanked. A flag
			// answered for the empty id after the trailing comma has no item.
			for (int i = 0; i < len && i < listData.size(); i++) {
				if ("1".equals(arr[i])) {
					listData.get(i).isThanked = true;
				}
			}
		}
	}

	private void setFooterAddParams() {
		int len = listData.size();
		// With an empty list the start time is left unchanged.
		if (len > 0) {
			// 获取最后一条数据的时间
			DetailInfo info = listData.get(len - 1);
			flushList.setStartTime(info.getAddtime());
		}
	}

	@Override
	protected void onPostExecute(Integer state) {
		if(state == 3){
			return;
		}
		if (state == 1) {
			Message msg = handler.obtainMessage(App.FlushViewReady,
					listData);
			handler.sendMessage(msg);
		}
		else if(state == 2) {
			Message msg = handler.obtainMessage(
					App.FlushViewEmpty, null);
			handler.sendMessage(msg);
		}
	}

	public void setNeedCheck(boolean IsNeedCheck) {
		// Read in doInBackground, so it takes effect only if set before the task runs.
		this.IsNeedCheck = IsNeedCheck;
	}
}
