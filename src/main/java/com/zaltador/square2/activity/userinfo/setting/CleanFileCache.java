/*
 * Deletes the app's SD card folder in a background task, with one toast before it starts and one
 * giving the freed size when it is done.
 */
package com.zaltador.square2.activity.userinfo.setting;

import android.content.Context;
import android.os.AsyncTask;

import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.utils.SDCardFileUtil;

import java.io.File;

public class CleanFileCache{
	
	private Context ctx;
	
	public CleanFileCache(Context ct) {
		ctx = ct;
	}
	private InnerTask task;

	public void clean() {
		// A call made while a clean is running is ignored; onPostExecute clears task so the next
		// call can run.
		if (task == null) {
			task = new InnerTask();
			task.execute();
		}
	}
	
	private class InnerTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			CommonUtil.showToast(ctx, "正在清理中...");
		}

		@Override
		protected String doInBackground(String... params) {
			String path = SDCardFileUtil.getAppSdCardPath();
			File file = new File(path);
			// The size is measured before deleting, and a failed delete reports 0.
			long size = SDCardFileUtil.getDirSize(file);
			boolean isSucc = SDCardFileUtil.deleteDirectory(file);
			if (!isSucc) {
				size = 0;
			}
			return SDCardFileUtil.formatSize(size);
		}

		@Override
		protected void onPostExecute(String result) {
			CommonUtil.showToast(ctx, "缓存清理完成，共清理" + result + "MB");
			task = null;
		}
	}
}
