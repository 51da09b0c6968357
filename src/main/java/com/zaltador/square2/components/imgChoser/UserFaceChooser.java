/*
 * Chooser for a user avatar that adds a third dialog entry for a built-in face picture besides
 * camera and gallery. Camera and gallery follow the base flow, which crops to 166x166 and delivers
 * a bitmap through the base ImageChosedListener. The third entry opens a grid of face names;
 * picking one loads the matching file from the app's SD card folder and hands the name and bitmap
 * to the OnChooseUserImageListener set by showChoseModeDialog. onFinalize, run by destory,
 * detaches the grid adapter and drops the dialog and listener.
 */
package com.zaltador.square2.components.imgChoser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zaltador.square2.R;
import com.zaltador.square2.components.userface.UserFaceDialogAdapter;
import com.zaltador.square2.components.userface.UserFaceImg;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.utils.SDCardFileUtil;

import java.io.File;

public class UserFaceChooser extends ImageChoser{
	
	private GridView gridView;
	private OnChooseUserImageListener listener;
	private AlertDialog userfaceDialog;

	@Override
	void onFinalize() {
		// Detaching the adapter lets the grid release its data.
		if(gridView != null){
			gridView.setAdapter(null);
		}
		gridView = null;
		listener = null;
		userfaceDialog = null;
	}
	
	@Override
	Uri getTakePhotoOutputUri(){
		// Uses the same naming and folder rules as the base flow, so getNewPhotoUri finds this
		// file after capture.
		String fileName = CommonUtil.getCurrentTime("yyyyMMdd_HHmmss");
		newPhotoName = fileName + ".png";
		
		File out = new File(savePhotoPath, newPhotoName);
		File dir = new File(savePhotoPath);
		// 如果目录不存在
		if(!dir.exists()) {
			dir.mkdirs();
		}
		if(out.exists()) {
			out.delete();
		}
		return Uri.fromFile(out);
	}

	public UserFaceChooser(Activity act) {
		super(act);
		
		// Added after the two built-in entries, so it gets index 2 and is routed to
		// onDialogExternalItemClick.
		super.addItem("系统默认");
		
		super.setZoomParams(166, 166, 1, 1);
	}
	
	/**
	 * The listener must be set here first; without it the built-in face entry shows nothing.
	 */
	public void showChoseModeDialog(OnChooseUserImageListener listener){
		this.listener = listener;
		showChoserDialog();
	}
	
	@Override
	String getDialogTitle(){
		return "请选择图片";
	}
	
	@Override
	void onDialogExternalItemClick(DialogInterface dialog, int which){
		showDefaultUserFace(); 
	}
	
	protected void showDefaultUserFace(){
		if(listener != null){
			userfaceDialog = initDialog("选择你喜欢的头像", UserFaceImg.ImgNames,  
				new AdapterView.OnItemClickListener() {  
					@Override  
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The adapter's item at the clicked position is taken as the face file
						// name.
						String faceImgName = (String) parent.getAdapter().getItem(position);
						if(faceImgName != null){
							if(listener != null){
								Bitmap face = onDefaultImageChosed(faceImgName);
								listener.onChosed(faceImgName, face);
							}
						}
						// The dialog closes even when no name was found.
						userfaceDialog.dismiss();  
					}
			});
			userfaceDialog.show();
		}
	}
	
	protected Bitmap onDefaultImageChosed(String filename){
		try{
			// Loads from the Big subfolder; a missing file or any exception makes the result null,
			// which the listener still receives.
			String path = SDCardFileUtil.getAppSdCardPath() + "UserFace/" + "Big/" + filename;
			File f = new File(path);
			if(f.exists()){
				return BitmapFactory.decodeFile(path);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
    }
	
	private AlertDialog initDialog(String title, String[] face_paths, 
			final AdapterView.OnItemClickListener listener){
		  
        // The grid is filled from the given names; the click listener passed in is the grid's item
        // handler, not the stored OnChooseUserImageListener.
        UserFaceDialogAdapter imageAdapter = new UserFaceDialogAdapter(parentActtivity);  
        imageAdapter.setDataArray(face_paths);
        return initView(title, imageAdapter, listener);
    }  
	
	private AlertDialog initView(String title, 
			UserFaceDialogAdapter imageAdapter, AdapterView.OnItemClickListener listener){  
        LayoutInflater inflater = LayoutInflater.from(parentActtivity);  
 
        View chooserView = inflater.inflate(R.layout.square_user_face_chooser_view, null);  
 
        // Kept in a field so onFinalize can detach its adapter.
        gridView = (GridView) chooserView.findViewById(R.id.gridView);  
        
        gridView.setAdapter(imageAdapter);  
        gridView.setOnItemClickListener(listener);
        
        return new AlertDialog.Builder(parentActtivity).setTitle(title)
                .setView(chooserView).create();
    }  
	
	public interface OnChooseUserImageListener{
		void onChosed(String picName, Bitmap newImg);
	}
}
