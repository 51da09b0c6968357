/*
 * A Dialog subclass built only through static factories, each pairing a style with a layout and
 * centering the window. When the window's focus changes, the frame animation set as the loading
 * image's background starts. The title and message setters return the dialog for chaining.
 */
package com.zaltador.square2.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.R;

public class CustomProgressDialog extends Dialog {

	protected Context context = null;

	private CustomProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	private CustomProgressDialog(Context context, int style) {
		super(context, style);
		this.context = context;
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 */
	public static CustomProgressDialog createCustomDialog(Context context) {
		return createDialog(context,R.style.Square_CustomProgressDialog, R.layout.square_custom_progress_dialog);
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 */
	public static CustomProgressDialog createProgressDialog(Context context) {
		return createDialog(context,R.style.Square_SmallProgressDialog, R.layout.square_small_progress_dialog);
	}

	public static CustomProgressDialog createDialog(Context context, int style,
			int id) {
		// The content view is set here, so the lookups in onWindowFocusChanged and setContentMsg
		// find views from this layout.
		CustomProgressDialog dialog = new CustomProgressDialog(context, style);
		dialog.setContentView(id);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Layouts without the loading image skip the animation; when the image exists, its
		// background is cast to AnimationDrawable.
		ImageView imageView = (ImageView) findViewById(R.id.iv_loading_view);
		if (imageView == null) {
			return;
		}

		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		// 通过ImageView对象拿到背景显示的AnimationDrawable

		// 为了防止在onCreate方法中只显示第一帧的解决方案之一
		animationDrawable.start();
	}

	public CustomProgressDialog setTitile(String strTitle) {
		
		setTitle(strTitle);
		return this;
	}

	public CustomProgressDialog setContentMsg(String strMessage) {

		// With a layout that lacks the message view, the call changes nothing but still returns
		// this.
		TextView tvMsg = (TextView) findViewById(R.id.tv_loading_msg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		
		return this;
	}

}
