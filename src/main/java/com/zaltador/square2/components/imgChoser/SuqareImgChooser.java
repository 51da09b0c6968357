/*
 * Image chooser that returns file paths rather than cropped bitmaps. Its result handling sends the
 * gallery pick or the captured photo path straight to the listener, so no crop request is started
 * here despite the 480x640 zoom settings. Each camera start creates a timestamped .png name in the
 * temp folder, which the camera result later turns back into a path.
 */
package com.zaltador.square2.components.imgChoser;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zaltador.square2.App;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.utils.ImageUtil;

import java.io.File;

public class SuqareImgChooser extends ImageChoser{
	public static final String TAG = "SuqareImgChooser";

	private Context ctx;

	public SuqareImgChooser(Activity act){
		super(act);
		ctx = act.getApplicationContext();
		
		super.setZoomParams(480, 640, 1, 1);
	}
	
	@Override
	String getDialogTitle(){
		return "请选择图片";
	}
	
	@Override
	void onDialogExternalItemClick(DialogInterface dialog, int which){
	
	}

	@Override
	void onFinalize() {
		
	}
	
	@Override
	Uri getTakePhotoOutputUri(){
		// Second-resolution timestamp, so two captures in the same second reuse one name; the
		// older file is deleted below.
		String fileName = CommonUtil.getCurrentTime("yyyyMMdd_HHmmss");
		newPhotoName = fileName + ".png";
		
		File out = new File(savePhotoPath, newPhotoName);
		File dir = new File(savePhotoPath);
		// 如果目录不存在
		if(!dir.exists()) {
			// Makes sure the temp folder exists before the camera writes into it.
			dir.mkdirs();
		}
		if(out.exists()) {
			out.delete();
		}
		return Uri.fromFile(out);
	}
	
	//在调用者activity的onActivityResult中调用
	@Override
	public void onActivityResult(int requestCode, Intent data, ImageChosedListener listener){
		switch (requestCode) {
	        case CalendarRequest:
	        	App.debugLog(TAG, "onActivityResult--->CalendarRequest");
	        	if (data != null && data.getData() != null){
		        	Uri uri = data.getData();
	            	String real_uri =  invokeUri(ctx, uri);
	            	listener.onResult(real_uri);
	        	}
	        	break;
	        //相机
	        case CameraRequest:
	        	App.debugLog(TAG, "onActivityResult--->CameraRequest");
	        	// Builds the path from the same folder and name passed to the camera in
	        	// getTakePhotoOutputUri.
	        	listener.onResult(savePhotoPath + newPhotoName);
	            break;
			default:
				break;
		}
	}
	
	/**
	 * 返回文件路径
	 * @param context
	 * @param data
	 * @return
	 */
	private String invokeUri(Context context, Uri data) {
		// File URIs keep their own path; content URIs are resolved to a path by
		// ImageUtil.Uri2Path.
		String fileSrc = data.getPath();
		 if (data.getScheme().equals("content")) {
			 fileSrc = ImageUtil.Uri2Path(context, data);
		 } 
		 return fileSrc;
	}

}
