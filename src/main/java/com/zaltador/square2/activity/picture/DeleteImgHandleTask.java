/*
 * Deletes the staged upload picture file off the UI thread behind a busy dialog, then blanks and
 * hides the ImageView it was given, so the removed picture is no longer shown.
 */
package com.zaltador.square2.activity.picture;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.utils.SDCardFileUtil;

public class DeleteImgHandleTask extends BaseAsyncTask<Void, Void> {	
	
	private ImageView img;


	public DeleteImgHandleTask(Context ctx,Handler handler,ImageView imgView){
		super(ctx,handler);
		this.img=imgView;
	}
	
	
	@Override
	protected void onPreExecute() {
		this.showBusyDialog("请稍候");
	}
	

	@Override
	protected Integer doInBackground(Void... params) {
		SDCardFileUtil.deleteFile(PackageParam.UploadImgFile);
		return Integer.valueOf(1);
	}
	

	@Override
	protected void onPostExecute(Integer result) {
		// doInBackground returns 1 on every run, so the view is cleared whenever one was given.
		if(result.intValue()==1){
			if(img!=null){
				img.setImageBitmap(null);
				img.invalidate();
				img.setVisibility(View.GONE);
			}
		}
		this.dimissDialog();
	}

	
}
