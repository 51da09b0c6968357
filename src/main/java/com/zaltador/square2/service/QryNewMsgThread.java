package com.zaltador.square2.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.NewsCount;

/**
 * Polls the server for new counts, sends them to the handler as message 803, then sleeps. It ends
 * on a null session, an empty or failed response, or an interrupt.
 */
public class QryNewMsgThread extends Thread {

	public final String TAG = "QryNewMsgThread";
	
	private final boolean DEBUG = false;
	
	private Context ctx;
	
	public boolean isKeepRun = true;
	
	public static int QryTime = 5; // min
	
	public static int Factor = 60000;
	
	private Handler handler;
	
	public QryNewMsgThread(Context ct,Handler h) {
		super();
		ctx = ct;
		handler = h;
	}
	
	@Override
	public void run() {
		
		do {
			Authorize auth = new Authorize(ctx,handler);
			// Without a session id the thread returns at once and polling stops.
			String sid = auth.getSessionIdIfOutdate();
			if(sid == null) {
				return;
			}
			NewsCount msgCount = null;
			if(DEBUG) {
				msgCount = testQryLastNewsCount();
			} else {
				msgCount = qryLastNewsCount(sid, ctx);
			}
			
			if(msgCount != null && handler != null) {
				// 回复我不会出现在自动查询结果
				msgCount.setSumCount(msgCount.getSumCount()-msgCount.getReplyMe2Count());
				Message msg = handler.obtainMessage(App.GetMessageCount,msgCount);
				handler.sendMessage(msg);
				sleepSometime();
			} else {
				// A null result or a null handler ends the loop after this pass.
				isKeepRun = false;
			}
				
		} while (isKeepRun && !isInterrupted());
		
	}
	
	private void sleepSometime() {
		try {
			QryTime = App.Config.Frequency;
			// Frequency is in minutes. For example, 5 × 60000 = 300000 ms. A value of 0 polls with
			// no pause.
			Thread.sleep(QryTime * Factor);
		} catch (InterruptedException e) {
			e.printStackTrace();
			isKeepRun = false;
		}
	}
	
	public  NewsCount qryLastNewsCount(String sid,Context ctx) {
		String url = UrlConfig.getNewAskCountURL();
		String params = "sid=" + sid;
		String resp = NetAccessUtil.getInstance(ctx).doHttpPost(
				url, params);
		NewsCount msgCount = null;
		if (resp != null && resp.length() > 0) {
			msgCount = JsonUtil.jsonToBean(resp, NewsCount.class);
		}
		return msgCount;
	}

	private NewsCount testQryLastNewsCount() {
		NewsCount msgCount  =new NewsCount();
		msgCount.setSumCount(10);
		msgCount.setThanksMeCount(5);
		msgCount.setAskMeCount(5);
		return msgCount;
	}
	
}
