/*
 * Static helpers that each build and show a modal AlertDialog: a quit-editing confirmation, an
 * unsent-post recovery prompt, a picture action list and a high-quality upload data warning. Where
 * two buttons share one listener, it must tell them apart by its which argument.
 */
package com.zaltador.square2.activity.post;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogControler {

	public static void showQiutDialog(Context ctx,DialogInterface.OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(ctx)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("确定退出本次编辑吗？")
				.setPositiveButton("确认", listener)
				.setNegativeButton("取消", listener).create();
		dialog.show();
	}
	
	public static void showPostHistoryDialog(Context ctx,DialogInterface.OnClickListener listener){
		AlertDialog dialog=new AlertDialog.Builder(ctx)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("发现还没有发布的消息")
		.setPositiveButton("重新发布", listener)
		.setNegativeButton("放弃", listener)
		.create();
		dialog.show();
	}
	
	public static void showImgHandleDialog(Context ctx,DialogInterface.OnClickListener listener){
		String[] items={"更换图片","删除图片"};
		// For this list, which is the item index: 0 to change the picture, 1 to delete it.
		AlertDialog dialog=new AlertDialog.Builder(ctx)
		.setTitle("选择您的操作")
		.setItems(items, listener)
		.create();
		dialog.show();
	}
	
	public static void showUploadAlertDialog(Context ctx,DialogInterface.OnClickListener listener){
		AlertDialog dialog=new AlertDialog.Builder(ctx)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("注意")
		.setMessage("上传高质量图片会消耗比较多的流量！您确认上传吗？")
		.setPositiveButton("确认", listener)
		.setNegativeButton("取消", listener)
		.create();
		dialog.show();
	}

}
