/*
 * Manages an overlay window outside the activity. show inflates a layout and adds it through the
 * WindowManager. addChildListener and addSubView work on its root when it is a ViewGroup, and
 * dismiss removes the window and drops the reference. Call show first; until then the other
 * methods do nothing and the height reads 0.
 */
package com.zaltador.square2.activity.post;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FloatingView {
	
	private Context context;
	private View subView;

	public FloatingView(Context ctx) {
		this.context = ctx;
	}
	
	
	private WindowManager getWindowManager() {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	private LayoutParams getLayoutParams(int x,int y){
		LayoutParams params=new LayoutParams();
		params.type=LayoutParams.TYPE_SYSTEM_ALERT;
		params.format=PixelFormat.RGBA_8888;
		// Not touch modal, so touches outside the strip reach the windows behind, and not
		// focusable, so it never takes key input.
		params.flags=LayoutParams.FLAG_NOT_TOUCH_MODAL|LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity=Gravity.TOP;
		params.x=x;
		params.y=y;
		params.width=LayoutParams.FILL_PARENT;
		params.height=LayoutParams.WRAP_CONTENT;	
		return params;
	}
	
	public void show(int resId,int x,int y){
		subView=LayoutInflater.from(context).inflate(resId, null);
		getWindowManager().addView(subView, getLayoutParams(x, y));
	}
	
	public void addChildListener(View.OnClickListener l) {
		if ((subView == null) || (!(subView instanceof ViewGroup)))
			return;
		ViewGroup viewGroup = (ViewGroup) subView;
		int childCount = viewGroup.getChildCount();
		// Only direct children get the listener; nested views are left as they are.
		for(int i= 0;i<childCount;++i){
			View view=viewGroup.getChildAt(i);
			view.setOnClickListener(l);
		}
	}
	
	public void addSubView(View view,int x,int y){
		if(subView instanceof ViewGroup){
			ViewGroup viewGroup=(ViewGroup)subView;
			viewGroup.addView(view);
			// The window is re-laid with the sub-view parameters, which drop FLAG_NOT_FOCUSABLE
			// and keep the soft keyboard hidden.
			getWindowManager().updateViewLayout(subView, getSubViewLayoutParams(x, y));
		}
	}
	
	private LayoutParams getSubViewLayoutParams(int x,int y){
		LayoutParams params=new LayoutParams();		
		params.type=LayoutParams.TYPE_SYSTEM_DIALOG;
		params.flags=LayoutParams.FLAG_NOT_TOUCH_MODAL | 
		LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		params.softInputMode=LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
		params.width=LayoutParams.FILL_PARENT;
		params.height=LayoutParams.WRAP_CONTENT;
		params.gravity=Gravity.TOP;
		params.x=x;
		params.y=y;
		return params;
	}
	
	public int getSubViewHeight() {
		// Also 0 until the view has been laid out once.
		return subView != null ? subView.getHeight() : 0;
	}
	
	public void dismiss() {
		if ((subView != null) && (subView instanceof ViewGroup)) {
			// Removed at once rather than queued, then emptied and forgotten so a second dismiss
			// does nothing.
			getWindowManager().removeViewImmediate(subView);
			ViewGroup viewGroup = (ViewGroup) subView;
			viewGroup.removeAllViews();
			subView=null;
		}
	}

}
