/*
 * Holds the paths of the temporary face image that the edit screen uploads and then deletes.
 */
package com.zaltador.square2.activity.userinfo;

import com.zaltador.square2.utils.SDCardFileUtil;

class PackageParam {
	public static final String UploadImgPath = SDCardFileUtil.getAppSdCardPath() + "UserFace/" + "Upload/";
	public static final String UploadImgFile = UploadImgPath + "temp.png";
	
}
