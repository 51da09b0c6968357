/*
 * Lets the user rotate a picture and then saves it for upload. onCreate starts InnerAynsTask,
 * which reads the file named in the "extra" intent string into the bitmap field, and the rotate
 * buttons replace that field with turned copies. Confirm hands the bitmap to ZoomImgHandleTask,
 * which writes the shrunk file and messages InnerHandler; the handler then returns the file's path
 * to the caller and finishes. The bitmap field holds the single owned copy and is recycled on
 * finish.
 */
package com.zaltador.square2.activity.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.utils.ImageUtil;

public class PictureHandleActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView imgView;
	private Bitmap bitmap;
	private InnerHandler handler;
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same handler is later given to ZoomImgHandleTask, whose success message ends this
		// screen.
		handler=new InnerHandler(this.ctx);
		String path=this.getIntent().getStringExtra("extra");
		InnerAynsTask task=new InnerAynsTask(this,handler);
		task.execute(path);
	}
	
	@Override
	protected int getMainContentLayout() {
		return R.layout.square_roate_picture;
	}
	
	@Override
	protected void initBaseView() {
		this.setTitlBarTitle("编辑图片");
	}
	
	@Override
	protected void setListener() {
		imgView=(ImageView)this.findViewById(R.id.imageView1);
		this.findViewById(R.id.btn_roate_left).setOnClickListener(this);
		this.findViewById(R.id.btn_roate_right).setOnClickListener(this);
		this.findViewById(R.id.btn_cancle).setOnClickListener(this);
		this.findViewById(R.id.btn_config).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.btn_roate_left:
			// Each press turns the picture a quarter turn, e.g. an 800x600 bitmap becomes 600x800;
			// before loading finishes the field is null and stays null.
			bitmap=imgRoate(bitmap,-90);
			updateImageView(imgView,bitmap);
			break;
			
		case R.id.btn_roate_right:
			bitmap=imgRoate(bitmap,90);
			updateImageView(imgView,bitmap);
			break;
			
		case R.id.btn_cancle:
			// Cancelling keeps a picture accepted earlier, which the post screen still shows.
			this.finish();
			break;
			
		case R.id.btn_config:
			onSaveImgClick();
			break;
		}
	}
	
	private void onSaveImgClick() {
		// Width cap for the saved file: in auto mode Wi-Fi picks SquareImgMaxWidth and other
		// connections SquareImgLessWidth; otherwise the high-quality setting picks between the
		// same two.
		int max_width=0;
		if(App.Config.IsImgAutoQuanity){
			if(App.Config.WifiConnEnable){
				max_width=App.SquareImgMaxWidth;
			}else{
				max_width=App.SquareImgLessWidth;
			}			
		}else{
			if(App.Config.IsImgHightQuanity){
				max_width=App.SquareImgMaxWidth;
			}else{
				max_width=App.SquareImgLessWidth;
			}
		}
		ZoomImgHandleTask task=new ZoomImgHandleTask(this,handler,max_width);
		task.execute(bitmap);
	}
	
	@Override
	public void finish() {
		// The view is detached from the bitmap before it is recycled, so it never draws a recycled
		// bitmap.
		imgView.setImageBitmap(null);
		if(bitmap!=null){
			bitmap.recycle();
		}
		bitmap=null;
		super.finish();
	}
	
	
	/**
	 * 图片旋转
	 * @param bitmap
	 * @param degree
	 */
	private Bitmap imgRoate(Bitmap bitmap, int degree) {
		if(bitmap==null){
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap roateBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The source is recycled after copying, so callers must replace every reference to it with
		// the returned bitmap, as onClick does.
		bitmap.recycle();
		return roateBitmap;
	}
	
	
	private void updateImageView(ImageView view, Bitmap bitmap) {
		// Clearing first drops the previous bitmap, which imgRoate has already recycled, before
		// the new one is set.
		view.setImageBitmap(null);
		view.setImageBitmap(bitmap);
		view.invalidate();
	}
	
	
	private class InnerAynsTask extends BaseAsyncTask<String, String>{
		
		protected InnerAynsTask(Context ctx, Handler handler) {
			super(ctx, handler);
		}

		@Override
		protected void onPreExecute() {
			this.showBusyDialog("图片加载中...");
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Code 3 means no path was given and 2 that no picture could be read; any result other
			// than 1 shows the failure toast.
			if(params.length==0)return 3;
			// Read scaled to fit SquareImgMaxWidth and SquareImgMaxHeight; the bitmap field is set
			// here in the background and only shown in onPostExecute.
			bitmap=ImageUtil.readBitmapAutoSize(params[0],App.SquareImgMaxWidth,App.SquareImgMaxHeight);
			return bitmap==null?2:1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			dimissDialog();
			if(result.intValue()==1){
				imgView.setImageBitmap(bitmap);
				imgView.invalidate();
			}else{
				CommonUtil.showToast(ctx, "加载图片失败...");
			}
		}

		
	}
	
	
	
	private class InnerHandler extends BaseHandler{

		public InnerHandler(Context ct) {
			super(ct);
		}

		@Override
		public void failMsgCallback() {}

		@Override
		public void handleSelfMsg(Message msg) {
			// Any other message is ignored; msg.obj holds the saved file path sent by
			// ZoomImgHandleTask.
			if(msg.what== App.ZoomAndCreatePictureSucc){
				String path = String.valueOf(msg.obj);
				finshByResult(path);
			}
		}
		
	}
	
	
	private void finshByResult(String result) {
		Intent intent = new Intent();
		// The caller receives result code Result_Roate_Image with the new path under "extra", the
		// same key this screen reads its input from.
		intent.putExtra("extra", result);
		this.setResult(App.Result_Roate_Image, intent);
		this.finish();
	}
	

}
