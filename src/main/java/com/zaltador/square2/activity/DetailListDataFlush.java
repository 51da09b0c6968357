/*
 * Turns a JSON reply into a list of DetailInfo rows. An unparsable reply reports ServerException,
 * and a nonzero error code becomes a message sent as FlushViewError. A zero code stores the whole
 * result and returns its rows without incomplete ones. Both failure paths return null.
 */
package com.zaltador.square2.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.askview.DetailInfoResult;

import java.util.List;

public abstract class DetailListDataFlush extends ListDataFlush<DetailInfo> {

	private DetailInfoResult Reqresult;

	public DetailListDataFlush(Context ct, Handler handler) {
		super(ct, handler);
	}

	public DetailListDataFlush(Context ct) {
		super(ct);
	}

	@Override
	protected List<DetailInfo> parserJson(String json) {
		List<DetailInfo> list = null;
		DetailInfoResult result = JsonUtil.jsonToBean(json, DetailInfoResult.class);
		if (result == null) {
			if (handler != null)
				handler.sendEmptyMessage(App.ServerException);
		} else {
			String re = result.getErrCode();
			// Any other code must be numeric, since it is parsed with Integer.parseInt.
			if (re.equals("0")) {
				setReqresult(result);
				list = cleanNullData(result.getInfoList());

			} else if (handler != null) {
				/** 获取错误码，转为错误信息 */
				String errMsg = App.getErrMsgByCode(Integer.parseInt(re));

				Message msg = handler.obtainMessage(App.FlushViewError, errMsg);
				handler.sendMessage(msg);
			}
		}
		return list;
	}
	
	private List<DetailInfo> cleanNullData(List<DetailInfo> list) {
		if(list != null) {
			for(int i = 0, len = list.size(); i < len; i++) {
				DetailInfo obj = list.get(i);
				if(obj != null && (obj.getUserid() == null || obj.getUserInfo() == null)) {
					// After a removal the next row moves to index i, so len is refreshed and i
					// stepped back; for [a, b, c] with b incomplete, c is checked next at index 1.
					// Null entries are kept.
					list.remove(i);
					len = list.size();
					i --;
				}
			}
		}
		
		return list;
	}

	public DetailInfoResult getReqresult() {
		return Reqresult;
	}

	public void setReqresult(DetailInfoResult reqresult) {
		this.Reqresult = reqresult;
	}

}
