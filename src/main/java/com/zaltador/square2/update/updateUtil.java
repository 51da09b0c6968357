/*
 * Static helpers for the download flow: unique temp names, status-bar notifications keyed by an
 * offset ID, queuing download IDs to stop, and moving a finished file into place.
 */
package com.zaltador.square2.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.io.File;

public class updateUtil {

	/**
	 * 产生唯一任务ID
	 * @return
	 */
	public static String IDMaker() { 
		// Concatenates the millisecond clock and a random number from 1 to 100000 as decimal text.
		// For example, timeseed 123456 and randn 789 give "123456789".
		long timeseed = System.currentTimeMillis(); 
		long randn = (int) (Math.random() * 100000) + 1; 
		return String.valueOf(timeseed) + String.valueOf(randn); 
    } 
	
	public static Notification showNotify(Context context, 
      		                        	  int notification_id,int icon_id,
      		                        	  String statusBarText,
      		                        	  String title,String Text,
      		                        	  RemoteViews View,
      		                        	  Intent intent,
      		                        	  boolean showLong) {
		NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // clearNotify applies the same +1000 offset, so callers pass the same notification_id to
        // show and to cancel one notification.
        int noti_id = notification_id + 1000;


        Notification notification = new Notification(icon_id, statusBarText, System.currentTimeMillis());
        // An ongoing notification stays until it is cancelled; the other kind is removed when
        // tapped.
        if (showLong){
            notification.flags |= Notification.FLAG_ONGOING_EVENT;// 常驻通知
        }else{
            notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后即消失
        }

        PendingIntent pt = null;
        if (intent != null){
            // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent is reused and
            // its extras are replaced.
            pt = PendingIntent
                    .getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            // With no intent given, tapping the notification opens the class of the given context.
            Intent it = new Intent(context, context.getClass());
            pt = PendingIntent.getActivity(context, 0, it,
                    PendingIntent.FLAG_UPDATE_CURRENT);       	
        }

        // A custom RemoteViews supplies the whole layout, and title and Text are then unused.
        if (View != null){    	        
            notification.contentView = View;
            notification.contentIntent = pt;
        }else{
            notification.setLatestEventInfo(context,title,Text,pt);
        }

        notificationManager.notify(noti_id, notification);

        return notification;
	}
	
	public static void clearNotify(Context context, int notification_id) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		int noti_id = notification_id + 1000;

		try {
			notificationManager.cancel(noti_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	 
    /**
     * 停止写入的方法
     * @param downid:停止下载的id号
     */
    public static void killDownload(int downid) {
    	httpDownloadThread.kill.add(downid);
    }

    /**
     * 移动文件
     * @param fromPath:原文件路径
     * @param toPath：新文件路径
     * @return
     */
    public static boolean moveSDFile(String fromPath, String toPath) {
        // 移动文件
    	File file_old = new File(fromPath);
    	File file_new = new File(toPath);
    	// renameTo reports failure by returning false rather than throwing, and it does not copy
    	// between file systems.
    	boolean IsMoveOk = file_old.renameTo(file_new);
 
        return IsMoveOk;
    }
}
