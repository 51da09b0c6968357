/*
 * Loads user face images at a size set by a UserFaceType, with the memory cache on from
 * construction. The type picks both the cache subfolder and the URL suffix. setViewImage shows the
 * default resource for the names no.jpg and no.png without starting a task. For other names it
 * starts a BitmapWorkerTask whose background step loads through smartLoading, shrinks Middle faces
 * and rounds the corners.
 */
package com.zaltador.square2.components.imgloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.utils.ImageUtil;
import com.zaltador.square2.utils.SDCardFileUtil;

public class UserFaceLoader extends ImageLoading {
	private final UserFaceType currentType;

	public UserFaceLoader(Context context, UserFaceType level) {
		super(context);
		currentType = level;
		enableMemoryCache();
	}

	@Override
	public void setViewImage(ImageView imageView, String imgUrl, int defId) {

		// Setting the default bitmap replaces the view's drawable, which detaches any earlier
		// task, so its onPostExecute then drops its result.
		boolean isNoJpg = "no.jpg".equals(imgUrl);
		boolean isNoPng = "no.png".equals(imgUrl);

		Resources res = ctx.getResources();
		final Bitmap defaultBitmap = BitmapFactory.decodeResource(res, defId);
		
		if (isNoJpg || isNoPng) {
			imageView.setImageBitmap(defaultBitmap);
			return;
		}

		if (BitmapWorkerTask.cancelPotentialWork(imgUrl, imageView)) {
			BitmapWorkerTask task = new BitmapWorkerTask(imageView, new BitmapWorkerTask.DecodeBitmapListener() {

				@Override
				public void onFinish() {
					
				}

				@Override
				public Bitmap onLoading(String fileName) {
					// Scaling and rounding happen after smartLoading returns, so they run on every
					// load, memory hits included.
					Bitmap bm = smartLoading(fileName);
					if (null != bm){
						float ratio = 1;
						if (currentType == UserFaceType.Middle) {
							ratio = 0.60240966f;
							bm = ImageUtil.zoomImage(bm, ratio);
						}
						bm = ImageUtil.setRoundCorner(bm, 10);
					}
					return bm;
				}
			});
			BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable( res, defaultBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(imgUrl);
		}
	}

	@Override
	public String getCachePath() {
		String path = "";
		switch (currentType) {
		case Big:
			path += "Big/";
			break;
		case Middle:
			path += "Middle/";
			break;
		case Small:
			path += "Small/";
			break;
		}
		return SDCardFileUtil.getAppSdCardPath() + "UserFace/" + path;
	}

	@Override
	public String getDownloadUrl(String fileName) {
		String url = UrlConfig.getUserFaceURL() + fileName;
		// Big and Middle fetch the same -4848 variant, and Middle is then scaled down on the
		// device; Small fetches -2424.
		switch (currentType) {
		case Big:
		case Middle:
			url += "-4848";
			break;
		case Small:
			url += "-2424";
			break;
		}
		return url;
	}
}
