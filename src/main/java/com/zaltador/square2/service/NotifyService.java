package com.zaltador.square2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.zaltador.square2.App;
import com.zaltador.square2.R;

/**
 * 通知管理
 *
 */
public class NotifyService {
	
	private Context ctx;
	
	private NotificationManager notificationManager;
	
	/**
	 * This hashCode is what notify returns, whatever id is posted. To cancel, use the id passed to
	 * notify.
	 */
	private int notifivationId = hashCode();
	
	private static NotifyService serv;
	
	
	private NotifyService(Context ct) {
		ctx = ct;
		String serviceName = Context.NOTIFICATION_SERVICE;
        notificationManager = (NotificationManager) ct.getSystemService(serviceName);
        notifivationId = hashCode();
	}
	
	public static NotifyService getInstance(Context ct) {
		if(serv == null) {
			serv = new NotifyService(ct);
		}
		return serv;
	}
	
	/**
	 * Drops the singleton so the next getInstance builds a new one. Notifications already posted
	 * stay.
	 */
	public static void deleInstance() {
		serv = null;
	}
	
	public int notify(Intent intent,int id,String title,String contentText,int number) {
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.ic_notify, title, when);
		// All categories share request code 17. Their actions differ, so each gets its own
		// PendingIntent. FLAG_UPDATE_CURRENT swaps in the newest extras for a repeated action.
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 17, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(ctx, title, contentText, pendingIntent);
		setNotifySound(notification);
		notification.number = number;
		// Assignment replaces any earlier flags, so only auto-cancel is set.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(id, notification);
		return notifivationId;
	}
	
	private void setNotifySound(Notification notification) {
		if(App.Config.SoundEnable) {
			Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_NOTIFICATION);
			notification.sound = defaultRingtoneUri;
		} 
	}
	
	public void cancle(int id) {
		notificationManager.cancel(id);
	}
	
	public void cancle() {
		// Removes every notification this app has posted, not only the ones from notify.
		notificationManager.cancelAll();
	}
}
