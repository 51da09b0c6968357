/*
 * Builds the upload staging folder under the app's SD card path and the temp.png file inside it.
 */
package com.zaltador.square2.activity.picture;

import com.zaltador.square2.utils.SDCardFileUtil;

class PackageParam {
	
	/** 上传图片的路径 */
	public static final String UploadImgPath=SDCardFileUtil.getAppSdCardPath()+"SquareImg/"+"Upload/";
	
	public static final String UploadImgFile=UploadImgPath+"temp.png";

}
