/*
 * Loads square images into ImageViews, picking the remote URL suffix and the local cache folder
 * from three thumbnail flags and App.Config.WifiConnEnable. setViewImage shows the decoded default
 * resource at once, then a BitmapWorkerTask fetches through smartLoading and calls OnLoadComplete
 * once the view receives the image. Only the most recently started task is kept in workerTask, so
 * stop cancels that one alone.
 */
package com.zaltador.square2.components.imgloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zaltador.square2.App;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.utils.SDCardFileUtil;

public class SquareImgLoader extends ImageLoading {
	private BitmapWorkerTask workerTask;
	private OnLoadComplete loadListener;
	private boolean isThumbnail = true;
	private boolean isBigThumbnail = false;
	private boolean isWifiThumbnail = false;

	public SquareImgLoader(Context context) {
		super(context);
	}
	
	@Override
	public void setViewImage(ImageView imageView, String imgUrl, int defId) {
		 
		Resources res = ctx.getResources();
		final Bitmap defaultBitmap = BitmapFactory.decodeResource(res, defId);
		
		// The default bitmap is decoded even when the view already has a task for this URL and
		// nothing new starts.
		if (BitmapWorkerTask.cancelPotentialWork(imgUrl, imageView) ) {
			workerTask = new BitmapWorkerTask(imageView,new BitmapWorkerTask.DecodeBitmapListener() {
				
				@Override
				public void onFinish() {
					if (null != loadListener)
						loadListener.onComplete();
				}
				
				@Override
				public Bitmap onLoading(String fileName) {

					// Runs on the worker thread, so the memory, file and network tiers all stay
					// off the UI thread.
					return smartLoading(fileName);
					 
				}
			} );
			BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(res, defaultBitmap, workerTask);
			imageView.setImageDrawable(asyncDrawable);
			workerTask.execute(imgUrl);
		}
	}
	
	public void stop(){
		if( null != workerTask && !workerTask.isCancelled()){
			workerTask.cancel(true);
		}
	}

	@Override
	public String getDownloadUrl(String fileName) {
		String imgUrl = UrlConfig.getSquareImgURL() + fileName;
		// With WifiConnEnable only isWifiThumbnail counts; otherwise isBigThumbnail wins over
		// isThumbnail. Example: with the default flags (thumbnail on, others off), the URL is name
		// plus "-slt1" without the wifi flag and the bare name with it.
		if (App.Config.WifiConnEnable) {
			if (isWifiThumbnail) {
				imgUrl += "-slt1";
			}
		} else {
			if (isBigThumbnail) {
				imgUrl += "-slt2";
			} else if (isThumbnail) {
				imgUrl += "-slt1";
			}
		}
		return imgUrl;
	}

	@Override
	public String getCachePath() {
		String path = "";
		// With the wifi flag, isWifiThumbnail off sends files to SquareImg/, and isWifiThumbnail
		// on uses SquareImg/thumb/ while either thumbnail flag is set.
		if (App.Config.WifiConnEnable) {
			if ( !isWifiThumbnail ) {
				path = SDCardFileUtil.getAppSdCardPath() + "SquareImg/";
			} else if (isBigThumbnail || isThumbnail) {
				path = SDCardFileUtil.getAppSdCardPath() + "SquareImg/thumb/";
			} else {
				path = SDCardFileUtil.getAppSdCardPath() + "SquareImg/";
			}
		} else {			
			if (isBigThumbnail) {
				path = SDCardFileUtil.getAppSdCardPath() + "SquareImg/thumb/big/";
			} else if (isThumbnail) {
				path = SDCardFileUtil.getAppSdCardPath() + "SquareImg/thumb/";
			} else {
				path = SDCardFileUtil.getAppSdCardPath() + "SquareImg/";
			}
		}
		return path;
	}

	public void setThumbnail(boolean isThumbnail) {
		this.isThumbnail = isThumbnail;
	}
	
	public void setBigThumbnail(boolean isBigThumbnail) {
		this.isBigThumbnail = isBigThumbnail;
	}
	
	public void setWifiThumbnail(boolean isWifiThumbnail) {
		this.isWifiThumbnail = isWifiThumbnail;
	}
	
	public static interface OnLoadComplete{
		void onComplete();
	}
	
	public void setLoadCompleteListener(OnLoadComplete l){
		loadListener = l;
	}
}
