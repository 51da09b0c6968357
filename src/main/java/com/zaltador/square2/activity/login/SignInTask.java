/*
 * Posts the registration info to the registration URL in the background while a busy dialog shows.
 * A null response sends NetException and an unparseable one sends ServerException. Otherwise the
 * error code chooses between RegSucc, sent after the user's details are saved to preferences, and
 * RegFail, which carries a message looked up from the code.
 */
package com.zaltador.square2.activity.login;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.utils.SDCardFileUtil;
import com.zaltador.square2.vo.user.UserRegInfo;
import com.zaltador.square2.vo.user.UserRegResult;

import java.io.File;

/**
 * 邮箱注册任务类
 *
 */
public class SignInTask extends BaseAsyncTask<UserRegInfo, String>{
	private UserRegInfo reginfo = null;
	
	public SignInTask(Context context, Handler msgHandler){
		super(context, msgHandler);
		this.ctx = context;
		this.handler = msgHandler;
	}
	
	@Override
	protected void onPreExecute() {
		showBusyDialog("后台通信中，请稍候");
	}
	
	@Override
	protected Integer doInBackground(UserRegInfo... params) {
		// Without a UserRegInfo argument the task returns FAIL and sends no message, so the
		// activity gets no callback.
		if(params.length == 0){
			return FAIL;
		}
		reginfo = params[0];
		//发送post请求
		String result = doHttpPost(reginfo, null);
		
		//检查网络
		if(result == null){
			sendMsg(App.NetException, null);
			return EXCEP;
		}
		
        //解析结果
		UserRegResult regResult = JsonUtil.jsonToBean(result, UserRegResult.class);
		//检查解析结果
		if(regResult == null){
			sendMsg(App.ServerException, null);
			return EXCEP;
		}
		//处理注册结果
		return handleRegResult(regResult);
	}
	
	/**
	 * Sends the info's text form as the body and imgFile under the "facefile" part; the caller
	 * passes null for the file.
	 */
	private String doHttpPost(UserRegInfo info, File imgFile){
		NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);
		String url = UrlConfig.getUserRegURL();
		return netServ.doHttpPost(url, info.toString(), "facefile", imgFile);
	}
	
	private File getUploadImg(){
		String uploadPath = SDCardFileUtil.getAppSdCardPath() + "UserFace/" + 
				"Upload/" + "temp.png";
		return new File(uploadPath);
	}
	
	private int handleRegResult(UserRegResult regResult ){
		String code = regResult.getErrCode();
		int status;
		// "0" means success; any other code is parsed as an integer to look up the message text,
		// so it must be numeric.
		if(code.equals("0")){
			// The user id is copied onto reginfo before saveRegInfo runs, so it is stored with the
			// other fields.
			reginfo.setUserId(regResult.getUserid());
			saveRegInfo();
			sendMsg(App.RegSucc, null);
			status= SUCC;
		}else{
			String errMsg = App.getErrMsgByCode(Integer.parseInt(code));
			sendMsg(App.RegFail, errMsg);
			status = FAIL;
		}
		return status;
	}
	
	private void saveRegInfo(){
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		pref.writeData("areaid", reginfo.getAreaid());
		pref.writeData("area", reginfo.getAreaname());
		pref.writeData("email", reginfo.getEmail());
		pref.writeData("gender", reginfo.getGender());
		pref.writeData("nickName", reginfo.getUsername());
		pref.writeData("userId", reginfo.getUserId());
		pref.writeData("accountType", "nomal_account");
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// The dialog is dismissed for every outcome; the next step is driven only by the handler
		// messages.
		dimissDialog();
	}
	
	
}
