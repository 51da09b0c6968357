/*
 * Reports the progress of one httpDownloadThread by reading its downSize and fileSize once a
 * second until its stop flag is set. Each tick refreshes a status-bar RemoteViews notification,
 * the httpDownloadProgress callback, or both, but only while this download is the current one in
 * httpDownloadThread.curdownId. When the loop ends, the notification for the download id is
 * cleared.
 */
package com.zaltador.square2.update;

import android.content.Context;
import android.widget.RemoteViews;

import com.zaltador.square2.R;

/** 通知栏更新
 */

public class httpDownloadNotifyThread implements Runnable {

	private Context context;
	private boolean m_NotifyStatusbar;
	private httpDownloadProgress m_Progress;
	private boolean m_Notifyprogress;
	private int downid;
	private httpDownloadThread m_httpDownloadThread;

	public httpDownloadNotifyThread(Context context,
			httpDownloadThread httpdT,
			httpDownloadProgress Progress, boolean NotifyStatusbar,
			boolean Notifyprogress) {
		this.m_httpDownloadThread = httpdT;
		this.m_Progress = Progress;
		this.m_Notifyprogress = Notifyprogress;
		this.m_NotifyStatusbar = NotifyStatusbar;
		this.context = context;
	}

	private void RefreshUI() {

		// Float division gives the percent: 512000 of 2048000 yields 25, where integer division
		// would give 0.
		int per = (int) ((float) m_httpDownloadThread.downSize
				/ (float) m_httpDownloadThread.fileSize * 100);
		
        RemoteViews v = new RemoteViews(context.getPackageName(),R.layout.comm_notification_download);
        v.setProgressBar(R.id.progressBarNotification, m_httpDownloadThread.fileSize, m_httpDownloadThread.downSize, false);
        v.setTextViewText(R.id.textViewNotificationTitle, m_httpDownloadThread.downloadDescription);
        v.setTextViewText(R.id.textViewNotificationPercent, String.valueOf(per) + "%");
        updateUtil.showNotify(context, downid, R.drawable.ic_notify,"下载中...", "", "", v, null, false);

	}

	private void RefreshProgress() {
		if (m_Progress != null) {

			int per = (int) ((float) m_httpDownloadThread.downSize
					/ (float) m_httpDownloadThread.fileSize * 100);
			m_Progress.onProgress(m_httpDownloadThread.fileSize, m_httpDownloadThread.downSize, String.valueOf(per));

		}

	}

	private void ClearNotify() {

		updateUtil.clearNotify(context, downid);

	}

	@Override
	public void run() {
		// downid is read here rather than in the constructor, so it stays 0 until run starts.
		downid = m_httpDownloadThread.downId;
		// One refresh before the first sleep shows the starting state at once.
		if (m_NotifyStatusbar)
			RefreshUI();
		if (m_Notifyprogress)
			RefreshProgress();
		while (m_httpDownloadThread.stop == false) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (m_httpDownloadThread.downId == httpDownloadThread.curdownId) {
				if (m_NotifyStatusbar)
					RefreshUI();
				if (m_Notifyprogress)
					RefreshProgress();
			}
		}
		ClearNotify();

	}
}
