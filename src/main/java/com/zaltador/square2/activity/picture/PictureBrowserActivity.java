/*
 * Shows one picture at full size. The file name arrives as the "extra" intent string, and
 * SquareImgLoader loads it as a non-thumbnail image into the main view. An animated loading view
 * plays until the loader's completion callback swaps it for the picture. Tapping the picture
 * closes the screen, and the loader is stopped on destroy.
 */
package com.zaltador.square2.activity.picture;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaltador.square2.R;
import com.zaltador.square2.components.imgloader.SquareImgLoader;

public class PictureBrowserActivity extends Activity {
	
	private AnimationDrawable animationDrawable;
	private ImageView animView;
	private ImageView imgView;
	
	private SquareImgLoader loader;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Context context = getApplicationContext();
		setContentView(R.layout.square_show_picture);
		
		animView=(ImageView)this.findViewById(R.id.imageView2);
		imgView=(ImageView)this.findViewById(R.id.imageView1);
		
		imgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		String filename=this.getIntent().getStringExtra("extra");
		loader = new SquareImgLoader(context);
		loader.setThumbnail(false);
		loader.setLoadCompleteListener(new SquareImgLoader.OnLoadComplete() {
			
			@Override
			public void onComplete() {
				//图片加载完成后
				animView.setVisibility(View.GONE);
				// The load can finish before the first focus change has fetched and started the
				// animation, so this field may still be null here.
				if(animationDrawable!=null){
					animationDrawable.stop();
				}
				imgView.setVisibility(View.VISIBLE);
			}
		});
		loader.setViewImage(imgView, filename, R.drawable.img_pictrue_loading);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);		
		// Started here rather than in onCreate because an AnimationDrawable does not run until its
		// view's window is attached.
		animationDrawable=(AnimationDrawable)animView.getBackground();
		animationDrawable.start();
	}
	
	@Override
	protected void onDestroy() {
		if(loader!=null){
			loader.stop();
		}
		super.onDestroy();
	}

}
