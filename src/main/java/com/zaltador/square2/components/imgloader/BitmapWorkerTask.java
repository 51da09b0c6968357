/*
 * Loads one bitmap off the UI thread for an ImageView and sets it only if the view still points at
 * this task. A caller first asks cancelPotentialWork whether the view already has a task for the
 * same name. It then wraps a placeholder bitmap in an AsyncDrawable tied to a new task, sets that
 * drawable on the view and executes the task with the name. doInBackground hands the name to the
 * DecodeBitmapListener, and onPostExecute matches the view's current AsyncDrawable back to this
 * task before showing the result, so a view reused for another name drops the older result.
 */
package com.zaltador.square2.components.imgloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<String, Void ,Bitmap> {
	public static final String TAG = "BitmapWorkerTask";
	public final boolean DEBUG = false;
	/**
	 * Weak so a pending task does not keep the view alive; the view may already be gone when
	 * onPostExecute runs.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private final DecodeBitmapListener listener;
	private String fileName = null;
	
	/**
	 * onLoading runs on the background thread and does the actual loading; onFinish runs on the UI
	 * thread after the bitmap has been set.
	 */
	interface DecodeBitmapListener{
		Bitmap onLoading(String fileName);
		void onFinish();
	}

	public BitmapWorkerTask(ImageView imageView, DecodeBitmapListener decodeListener) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.listener = decodeListener;
	}
	
	private void Log(String argv){
	}

	// Decode image in background.
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		// Stored so cancelPotentialWork can compare it with a new request; until the background
		// work starts it is still null, so a queued task never counts as a match.
		fileName = params[0];
		if(listener != null){
			Log("loading from listener:" + fileName);
			bitmap = listener.onLoading(fileName);
		}
		return bitmap;
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task drops its result even if loading had already finished.
		if(isCancelled()){
			Log("isCancelled:" + fileName);
			bitmap = null;
		}
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			// The view's drawable may have been replaced by another task's AsyncDrawable since
			// this one started; only the task the view refers to now may set the bitmap.
			if (this == bitmapWorkerTask && imageView != null) {
				Log("setImageBitmap:" + fileName);
				imageView.setImageBitmap(bitmap);
				listener.onFinish();
			}
		}
	}
	
	@Override
	protected void onCancelled(){
		Log("cancle load:" + fileName);
	}

	public String getFileName() {
		return fileName;
	}

	// 是否可以调用异步线程载入图片
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		// Returns true when the caller should start a new task. Example: a view whose task is
		// loading "a.jpg" asked for "a.jpg" again gives false and that task keeps running; asked
		// for "b.jpg", the old task is cancelled and true is returned. A view without an
		// AsyncDrawable also gives true.
		boolean isNewTask = true;
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (null != bitmapWorkerTask) {			
			final String bitmapData = bitmapWorkerTask.getFileName();
			if ( null != bitmapData && bitmapData.equals(data)) {
				Log.i("cancelPotentialWork", "still running:" + bitmapData);
				isNewTask = false;
			} else {
				bitmapWorkerTask.cancel(true);
			}
		}
		return isNewTask;
	}

	/**
	 * Yields null when the view is null, its drawable is not an AsyncDrawable, or the task has
	 * already been collected.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	// AsyncDrawable should be created handing over the background task when
	// it enqueue a download request_image to an ImageView.
	static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak so the drawable does not keep the task alive; the placeholder bitmap stays drawn
		 * while the task runs.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
}
