/*
 * Shows a dialog for choosing an image from the camera, the gallery or extra entries added by
 * subclasses, then routes activity results back through onActivityResult. Index 0 starts a capture
 * into the URI from getTakePhotoOutputUri, index 1 starts a gallery pick, and any later index goes
 * to onDialogExternalItemClick. In the base flow both the camera and gallery results are sent to
 * the system crop activity, whose returned bitmap reaches the ImageChosedListener. Subclasses
 * record the capture file name in newPhotoName, which getNewPhotoUri later reads. After destory
 * the activity and item list are gone, so the chooser must not be used again.
 */
package com.zaltador.square2.components.imgChoser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zaltador.square2.App;
import com.zaltador.square2.utils.SDCardFileUtil;

import java.io.File;
import java.util.ArrayList;

public abstract class ImageChoser {
	public static final boolean DEBUG = true;
	public static final String TAG = "ImageChoser";
	
	/**
	 * MIME type used for both the gallery pick and the crop request.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	//相机
	public static final int CameraRequest = 273;
	//相册
	public static final int CalendarRequest = 274;
	public static final int DefaultRequest = 275;
	public static final int PhotoResultRequest = 276;
	protected String newPhotoName;
	/**
	 * Folder under the app's SD card path where captured photos are written.
	 */
	protected final String savePhotoPath;
	
	protected Activity parentActtivity = null;
	/**
	 * Dialog entries; their indexes decide which action a click takes.
	 */
	private ArrayList<String> items;
	abstract void onFinalize();
	
	//拍照保存的绝对路径
	abstract Uri getTakePhotoOutputUri();
	
	abstract String getDialogTitle();
	
	//监听额外添加进来的选择项
	abstract void onDialogExternalItemClick(DialogInterface dialog, int which);
	
	public interface ImageChosedListener{
		void onResult(String imgPath);
		
		void onResult(Bitmap img);
	}
	
	public ImageChoser(Activity act){
		// These two entries must stay at indexes 0 and 1 to match getClickListener.
		items = new ArrayList<String>();
		items.add("拍照");
		items.add("相册");
		
		parentActtivity = act;
		savePhotoPath = SDCardFileUtil.getAppSdCardPath() + "Temp/";
	}
	
	/**
	 * Null or empty titles are ignored; accepted titles get indexes 2 and up.
	 */
	public void addItem(String title){
		if(title != null && title.length() != 0){
			items.add(title);
		}
	}

	//头像裁剪参数
	private int outputX;
	/**
	 * Crop output size; outputX and outputY are 0 until setZoomParams runs, while the aspect ratio
	 * defaults to 1:1.
	 */
	private int outputY;
	private int aspectX = 1;
	private int aspectY = 1;

	public final void showChoserDialog(){
        String[] arr = new String[items.size()];
        items.toArray(arr);
        
        AlertDialog dlg = new AlertDialog.Builder(parentActtivity)
        .setTitle(getDialogTitle())
        .setItems(arr, getClickListener())
        .create();
        dlg.show();
	}
	
	protected final DialogInterface.OnClickListener getClickListener(){
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if(item == 0){//指定照片输出的路径
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri = getTakePhotoOutputUri();
					if(uri != null){
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					}
			        
			        parentActtivity.startActivityForResult(intent, CameraRequest);
				}else if(item == 1){
					Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
					getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
							IMAGE_UNSPECIFIED);
					parentActtivity.startActivityForResult(getAlbum, CalendarRequest);
				}else{
					onDialogExternalItemClick(dialog, item);
				}
				// Dismissed after every choice, including subclass entries.
				dialog.dismiss();
			}
		};
	}
	
	/**
	 * 裁剪参数初始化设置
	 *
	 * @param output_x
	 *            图像X轴长度
	 * @param output_y
	 *            图像Y轴长度
	 * @param aspect_x
	 *            裁剪框比例 ( X轴 )
	 * @param aspect_y
	 *            裁剪框比例 ( Y轴 )
	 */
	public void setZoomParams(int output_x, int output_y, int aspect_x,
			int aspect_y) {
		outputX = output_x;
		outputY = output_y;
		aspectX = aspect_x;
		aspectY = aspect_y;
	}

	/**
	 * Uses the stored output size from setZoomParams.
	 */
	public void startPhotoZoom(Uri uri){
		startPhotoZoom(uri,outputX,outputY);
	}
	
	/**
	 * 图片裁边
	 * 
	 * @param uri 需要裁边的图片Uri
	 *            
	 */
	public void startPhotoZoom(Uri uri, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX); // 裁剪框比例
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX); // 输出图片大小
		intent.putExtra("outputY", outputY);
		// Asks the crop activity to return the bitmap in the result extras under "data", which the
		// PhotoResultRequest case reads.
		intent.putExtra("return-data", true);

		parentActtivity.startActivityForResult(intent, PhotoResultRequest);
	}
	
	//在调用者activity的onActivityResult中调用
	public void onActivityResult(int requestCode, Intent data, ImageChosedListener listener) {
		App.debugLog(TAG, "onActivityResult--->" + requestCode);
		switch (requestCode) {
        case CalendarRequest:
        	Uri uri = data.getData();
            if (uri != null) {
            	startPhotoZoom(uri);
            }
        	break;
        //相机
        case CameraRequest:
        	// Depends on newPhotoName having been set when the capture started; otherwise no crop
        	// is started.
        	Uri uri2 = getNewPhotoUri();
            if (uri2 != null) {
            	startPhotoZoom(uri2);
            }
            break;
        //缩放结果
        case PhotoResultRequest:
        	App.debugLog(TAG, "onActivityResult--->PhotoResultRequest");
        	if(data != null){
	            Bundle extras = data.getExtras();  
	            if (extras != null) {  
	                Bitmap bm = (Bitmap) extras.getParcelable("data");
	                listener.onResult(bm);
	            }
        	}
            break;
		default:
			break;
		}
	}
	
	public void destory() {
		parentActtivity = null;
		items.clear();
		items = null;
		// Runs last so the subclass can release its own references.
		onFinalize();
	}
	
    protected Uri getNewPhotoUri(){
    	// No capture has been started yet.
    	if(newPhotoName == null){
    		return null;
    	}
    	return Uri.fromFile(new File(savePhotoPath, newPhotoName));
    }
}
