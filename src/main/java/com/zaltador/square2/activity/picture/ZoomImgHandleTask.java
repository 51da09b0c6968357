/*
 * Shrinks a bitmap to a given maximum width and writes it as temp.png in the upload folder in the
 * background. On success only, it sends ZoomAndCreatePictureSucc with the file path through the
 * handler. Every failure returns 2 and only dismisses the dialog.
 */
package com.zaltador.square2.activity.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.utils.ImageUtil;
import com.zaltador.square2.utils.SDCardFileUtil;

/**
 * 图片处理器
 *
 */
public class ZoomImgHandleTask extends
		BaseAsyncTask<Bitmap, String> {
	
	/** 上传图片的路径 */
	public static final String UploadImgPath=SDCardFileUtil.getAppSdCardPath()+"SquareImg/"+"Upload/";

	private int maxWidth;
	
	public ZoomImgHandleTask(Context context, Handler handler,int max_width) {
		super(context, handler);
		this.maxWidth=max_width;
	}
	
	@Override
	protected void onPreExecute() {
		this.showBusyDialog("正在处理中");
	}

	@Override
	protected Integer doInBackground(Bitmap... params) {
		if(params.length==0)return 2;
		Bitmap bit=params[0];
		if(bit==null)return 2;

		if (bit.getWidth() > maxWidth) {
			float temp = Float.valueOf(String.valueOf(maxWidth));
			// Ratio of cap to width, e.g. a cap of 800 and a width of 1600 give 0.5; the float cap
			// keeps this from being integer division.
			double scale=temp/bit.getWidth();
			bit = ImageUtil.zoomImage(bit, scale);
			if(bit==null)return 2;
		}
		
		boolean isOk=ImageUtil.createImageCache("temp.png", UploadImgPath, bit);
		if(!isOk)return 2;
		
		return 1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		this.dimissDialog();
		if(result.intValue()==1){
			this.sendMsg(App.ZoomAndCreatePictureSucc, UploadImgPath+"temp.png");
		}
	}


}
