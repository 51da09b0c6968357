/*
 * Sends a new question to the ask URL in the background, attaching the staged upload picture when
 * its file exists. The session id is refreshed and stored first, then the JSON reply is parsed. A
 * "0" error code clears the post history and keeps the score info for the success toasts. Any
 * other outcome saves the question to post history with the current time, unless history is turned
 * off.
 */
package com.zaltador.square2.activity.post;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.ScoreInfo;
import com.zaltador.square2.vo.question.QuestionInfo;
import com.zaltador.square2.vo.question.QuestionResult;

import java.io.File;
import java.util.Date;

public class NewPostTask extends BaseAsyncTask<QuestionInfo, String> {
	
	private boolean enableHistory=true;
	
	private ScoreInfo scoreinfo;
	
	private QuestionInfo questionInfo;

	public NewPostTask(Context ct, Handler h) {
		super(ct, h);
	}

	@Override
	protected void onPreExecute() {}
	

	@Override
	protected Integer doInBackground(QuestionInfo... params) {
		// Result codes: 1 for success, 2 for no session or a server error code, 3 for no input, no
		// reply or an unreadable reply; all failures except a missing session also send a handler
		// message.
		if (params.length == 0) {
			sendMsg(App.SendNewQuestionFail, "发送失败！");
			return Integer.valueOf(3);
		}
		questionInfo=params[0];
		String sid = getSessionId();
		if (sid == null) {
			return Integer.valueOf(2);
		}
		questionInfo.setSid(sid);
		
		File upImgFile=PostHistoryHandler.getUploadImgFile();
		String result = null;
		if(upImgFile.exists()){
			result=doHttpPost(questionInfo,upImgFile);
			// The staged picture is handed to deleUploadCache once the request returns, whatever
			// the reply.
			PostHistoryHandler.deleUploadCache(upImgFile);
		}else{
			result=doHttpPost(questionInfo,null);
		}
		if (result == null) {
			sendMsg(App.NetException, null);
			return Integer.valueOf(3);
		}
		QuestionResult qr = JsonUtil.jsonToBean(result,
				QuestionResult.class);
		if (qr == null) {
			sendMsg(App.ServerException, null);
			return Integer.valueOf(3);
		}
		String code = qr.getErrCode();
		if (code.equals("0")) {
			PostHistoryHandler.deleteHistory(ctx);
			this.scoreinfo=qr.scoreinfo;
			return Integer.valueOf(1);
		} else {
			String errMsg=App.getErrMsgByCode(Integer.parseInt(code));
			sendMsg(App.SendNewQuestionFail, errMsg);
			return Integer.valueOf(2);
		}
	}
	
	/**
	 * 获取当前的sessionid
	 * @return
	 */
	private String getSessionId(){
		Authorize authorize = new Authorize(ctx,handler);
		String sid=authorize.getSessionIdIfOutdate();
		if(sid!=null){
			// A refreshed id is stored under "sessionId"; a null id is not written and ends the
			// post with code 2.
			SharePrefHelper.getInstance(ctx).writeData("sessionId", sid);
		}
		return sid;
	}
	
	
	/**
	 * 执行问答post请求
	 * @param param 名值对象
	 * @param imgFile 上传的图片文件
	 * @return
	 */
	private String doHttpPost(QuestionInfo param,File imgFile) {
		NetAccessUtil netServ=NetAccessUtil.getInstance(ctx);
		String url=UrlConfig.getAskURL();
		return netServ.doHttpPost(url, param.toString(),"picture",imgFile);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(result!=null&&result.intValue()==1){
			handleByScore(this.scoreinfo);
		}else{
			// With no input questionInfo is still null, so nothing is saved; a missing session
			// does save the question.
			if(enableHistory&&questionInfo!=null){
				questionInfo.setCreateTime(String.valueOf(new Date().getTime()));
				PostHistoryHandler.savePostInfo(this.ctx,questionInfo);
			}
		}
	}
	
	
	private void handleByScore(ScoreInfo scoreInfo) {
		String limitScore=scoreInfo==null?null:scoreInfo.limitscore;
		// A null or "0" limit, or no score info, shows no toast at all, not even the success one.
		// The "0" literal comes first, so a null limit does not throw.
		if("0".equals(limitScore)||limitScore==null){
			return;
		}
		CommonUtil.showToast(this.ctx, "发布成功");
		
		// e.g. limitscore "10" and score "8" give both toasts; equal values give only the success
		// toast.
		if(!limitScore.equals(scoreInfo.score)){
			CommonUtil.showToast(this.ctx, "恭喜您，获得2个积分");
		}
	}
	
	
	/**
	 * Turn off to stop failed posts being saved to post history.
	 */
	public void setEnableHistory(boolean enableHistory) {
		this.enableHistory = enableHistory;
	}

}
