/*
 * Asks the server whether the current session follows each id in a comma-separated list and yields
 * one FollowState per id. The public check stores the follow type in a field and delegates to the
 * private check. The private check gets a session id, posts the request, parses the reply and
 * passes a successful list to handleResult. A caller that needs the list back, such as
 * FollowFlushList, builds this object without a handler.
 */
package com.zaltador.square2.activity.userinfo.followinfo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.follow.CheckResult;
import com.zaltador.square2.vo.follow.FollowState;

import java.util.List;

/**
 * 检查是否已关注
 */
public class CheckFollowState{

	/**
	 * Set by the public check and reused by later requests on the same object.
	 */
	private int followTyle = FollowType.FollowUser;
	private Handler handler;
	private Context ctx;
	
	public CheckFollowState(Context ctx){
		this.ctx = ctx;
	}
	
	public CheckFollowState(Context ctx, Handler handler){
		this(ctx);
		this.handler = handler;
	}
	
	/**
	 * @param params 待检查的 id, 多个以逗号分隔
	 * @param followType 关注的类型
	 */
	public List<FollowState> check(String params, int followType) {
		
		followTyle = followType;
		return check(params);
	}
	
	/**
	 * @param params 待检查的 id, 多个以逗号分隔
	 */
	private List<FollowState> check(String params) {
		
		// With a handler, results go out as messages and null is returned. Without one, the list
		// is returned on success. An error gives null either way, plus message 841 (258 when no
		// answer parses) when a handler exists.
		Authorize auth = new Authorize(ctx, handler);
		String sid = auth.getSessionIdIfOutdate();
		SharePrefHelper.getInstance(ctx).writeData("sessionId", sid);
		String jsonString = doHttpPost(UrlConfig.getCheckFollowUrl(), 
					"sid=" + sid + "&type="+followTyle+"&followers=" + params);
		CheckResult result = JsonUtil.jsonToBean(jsonString, CheckResult.class);
		
		List<FollowState> list = null;
		if(result == null){
			if(handler != null)
				handler.sendEmptyMessage(App.ServerException);
			return list;
		}
		String code = result.getErrCode(); 
		if("0".equals(code)){
			list = handleResult(result.getFollowState());
		}else{
			if(handler != null){
				String errmsg = App.getErrMsgByCode(Integer.parseInt(code));
				Message msg = handler.obtainMessage(App.CheckFollowFail, errmsg);
				handler.sendMessage(msg);
			}
		}
		return list;
	}

	/**
	 * Works like the one-argument overload, but a list of other than one entry goes out as
	 * CheckFollowGroupSucc for group checks and as CheckFollowUserSucc otherwise.
	 */
	private List<FollowState> handleResult(List<FollowState> followStates, int followType) {
		
		if(handler != null){
			// A single entry is reported as a bare IsFollow or NotFollow message. Any other size,
			// including a null list, is sent as the payload of CheckFollowSucc.
			if(followStates != null && followStates.size() == 1){
				if(followStates.get(0).isFollow())
					handler.sendEmptyMessage(App.IsFollow);
				else
					handler.sendEmptyMessage(App.NotFollow);
			}else{
				Message msg;
				if(followType == FollowType.FollowGroup){
					msg = handler.obtainMessage(App.CheckFollowGroupSucc, followStates);
				}else
					msg = handler.obtainMessage(App.CheckFollowUserSucc, followStates);
				handler.sendMessage(msg);
			}
			// Once the result has gone to the handler, null is returned to the caller.
			followStates = null;
		}
		return followStates;
	}
	
	private List<FollowState> handleResult(List<FollowState> followStates) {
		
		if(handler != null){
			if(followStates != null && followStates.size() == 1){
				if(followStates.get(0).isFollow())
					handler.sendEmptyMessage(App.IsFollow);
				else
					handler.sendEmptyMessage(App.NotFollow);
			}else{
				Message msg = handler.obtainMessage(App.CheckFollowSucc, followStates);
				handler.sendMessage(msg);
			}
			followStates = null;
		}
		return followStates;
	}
	
	protected String doHttpPost(String url, String params){
		// Without a context, no request is made and null is returned.
		if(ctx == null)
			return null;
		
		return NetAccessUtil.getInstance(ctx).doHttpPost(url, params);
	}
}
