/*
 * Passes a bitmap to ImageUtil.createImageCache under the name temp.png and the upload image path
 * in the background step, behind a busy dialog, then shows the bitmap in the given ImageView when
 * that call succeeded.
 */
package com.zaltador.square2.activity.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.utils.ImageUtil;

public class UserFaceHandleTask extends BaseAsyncTask<Bitmap, String> {

	private ImageView img;
	private Bitmap bitmap;
	
	public UserFaceHandleTask(Context ctx, Handler handler, ImageView img) {
		super(ctx, handler);
		this.img = img;
	}

	@Override
	protected void onPreExecute() {
		showBusyDialog("正在处理中");
	}

	@Override
	protected Integer doInBackground(Bitmap... params) {
		
		if(params.length == 0)
			return 2;
		
		boolean isOk = ImageUtil.createImageCache("temp.png", PackageParam.UploadImgPath, params[0]);
		if(!isOk)
			return 2;
		
		// The bitmap is kept only after the cache call returned true, so onPostExecute shows it
		// just when the result is 1.
		bitmap = params[0];
		return 1;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(result.intValue() == 1){
			img.setImageBitmap(bitmap);
			img.invalidate();
		}
		dimissDialog();
	}

}
