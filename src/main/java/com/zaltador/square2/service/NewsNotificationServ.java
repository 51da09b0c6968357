package com.zaltador.square2.service;

import android.content.Context;
import android.content.Intent;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.message.MessageActivity;
import com.zaltador.square2.vo.NewsCount;

/**
 * Singleton that keeps the Context from its first getInstance call.
 */
public class NewsNotificationServ {

	private Context ctx;
	
	private static NewsNotificationServ serv = null;
	
	public static NewsNotificationServ getInstance(Context ct) {
		if(serv == null) {
			serv = new NewsNotificationServ(ct);
		}
		return serv;
	}
	
	private NewsNotificationServ(Context ct) {
		ctx = ct;
	}
	
	/**
	 * 提示消息的总结，方便控制NotifyManager的对象消息数
	 * @param count
	 */
	public void notifyNewsCount(NewsCount count) {
		// 如果要设置多个消息需要多次reset
		NotifyService.getInstance(ctx).cancle();
		
		// Each category posts its own notification, using its title resource as the id. A repeated
		// category replaces its earlier notification instead of stacking.
		int askMeCount = count.getAskMeCount();
		// 有消息
		if(askMeCount > 0) {
			Intent askmeMsgIntent = getNotifyIntent("square.intent.action.NotifyAskMeMsg",count);
			sendNotification(R.string.square_askme_notify_title, askMeCount,R.string.square_askme_notify_title, R.string.square_askme_notify_content,askmeMsgIntent);
		}
		
		int replyMeCount = count.getReplyMeCount();
		if(replyMeCount > 0) {
			Intent replymeMsgIntent = getNotifyIntent("square.intent.action.NotifyReplyMeMsg",count);
			sendNotification(R.string.square_replyme_notify_title, replyMeCount,R.string.square_replyme_notify_title, R.string.square_replyme_notify_content,replymeMsgIntent);
		}
		
		int personalMsgCount = count.getPrivateMsgCount();
		if(personalMsgCount > 0) {
			Intent notifyPersonalIntent = getNotifyIntent("square.intent.action.NotifyPrivateMsg",count);
			sendNotification(R.string.square_private_notify_title, personalMsgCount,R.string.square_private_notify_title, R.string.square_private_notify_content,notifyPersonalIntent);
		}
		
		int thankMeCount = count.getThanksMeCount();
		if(thankMeCount > 0) {
			Intent replymeMsgIntent = getNotifyIntent("square.intent.action.NotifyThankMeMsg",count);
			sendNotification(R.string.square_thankme_notify_title, thankMeCount,R.string.square_thankme_notify_title, R.string.square_thankme_notify_content,replymeMsgIntent);
		}
	}
	
	/**
	 * The whole NewsCount goes into every intent, so MessageActivity gets all the counts whichever
	 * notification opened it.
	 */
	public  Intent getNotifyIntent(String  action , NewsCount count) {
		Intent  newIntent = new Intent ();
		newIntent.setAction(action);
		newIntent.putExtra("extra", count);
		newIntent.setClass(ctx, MessageActivity.class);
		// NEW_TASK is needed because the activity is started from a service context, not from an
		// activity.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		return newIntent;
	}
	
	public int sendNotification(int id, int count,int title,int content, Intent intent) {
		int notifyId = 0;
		if(0 < count) {
			String contentTitle  = ctx.getString(title);
			// Every capital N in the string becomes the count. For example, "N new" with a count
			// of 3 becomes "3 new".
			contentTitle = contentTitle.replace("N", String.valueOf(count));
			String contentText = ctx.getString(content);
			contentText = contentText.replace("N", String.valueOf(count));
			// Returns whatever NotifyService returns, not the id passed in. Returns 0 when the
			// count is 0 or less.
			notifyId = NotifyService.getInstance(ctx).notify(intent,id, contentTitle, contentText, count);
		}
		return notifyId;
	}

	public void cancle(int id) {
		// Ids of 0 or below are ignored.
		if(id > 0) {
			NotifyService.getInstance(ctx).cancle(id);
		}
	}
	
}
