/*
 * Builds every screen from one shared frame layout with a title bar, a content area and a stub for
 * a bottom bar. Subclasses supply the content layout, the view setup and the listeners, and
 * onCreate calls them in that order. Title-bar helpers show the hidden buttons and text on demand.
 * Child screens are started for a result, so an exit result code closes each screen in turn back
 * up the stack. Analytics hooks run in onCreate, onResume and onPause.
 */
package com.zaltador.square2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * @Description: 外层含有顶层title和底层bottom，中间内容加入layout_content，底层使用stub加载
 */
public abstract class BaseActivity extends Activity {
	
	/**
	 * 中间内容的布局ID
	 * @return
	 */
	protected abstract int getMainContentLayout();

	/**
	 * 初始化在中间内容中的组件
	 */
	protected abstract void initBaseView();

	/**
	 * 设置监听事件
	 */
	protected abstract void setListener();

	/**
	 * Set to the application context before any subclass hook runs, so it can already be used in
	 * initBaseView and setListener.
	 */
	protected Context ctx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		ctx = this.getApplicationContext();
		// The frame must be set first: setMainContent looks up layout_content in it, and
		// initBaseView and setListener find views in both the frame and the content.
		setContentView(R.layout.square_base_layout_view);
		
		// Inserts the subclass's content; a layout ID of 0 leaves the content area as the frame
		// defines it.
		setMainContent();

		initBaseView();

		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void setMainContent() {
		int mainlayid = this.getMainContentLayout();
		if (mainlayid != 0) {
			// Inflated with no parent, so the root's own layout params are dropped; the overload
			// below replaces them with MATCH_PARENT in both directions.
			View mainLay = this.getLayoutInflater().inflate(mainlayid, null);
			this.setMainContent(mainLay);
		}
	}

	protected void setMainContent(View mainLay) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mainLay.setLayoutParams(params);
		ViewGroup lay = (ViewGroup) this.findViewById(R.id.layout_content);
		// Index 0 puts the content before any child the frame already places in layout_content.
		lay.addView(mainLay, 0);
	}
	
	public void setTitlBarTitle(String title) {
		TextView tv = (TextView) this.findViewById(R.id.tv_title);
		tv.setVisibility(View.VISIBLE);
		tv.setText(title);
	}

	public Button setTitlBarLeftBtn(int backBgResId, final View.OnClickListener event) {
		Button btn = (Button) this.findViewById(R.id.btn_top_left);
		btn.setOnClickListener(event);
		btn.setBackgroundResource(backBgResId);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}

	public Button setTitlBarRightBtn(int backBgResId, final View.OnClickListener event) {
		Button btn = (Button) this.findViewById(R.id.btn_top_right);
		btn.setOnClickListener(event);
		btn.setBackgroundResource(backBgResId);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}

	public Button setTitlBarLeftBtn(CharSequence title, final View.OnClickListener event) {
		Button btn = (Button) this.findViewById(R.id.btn_top_left);
		this.setCommonButton(btn, title, event);
		return btn;
	}
	
	public Button setTitlBarRightBtn(CharSequence title, final View.OnClickListener event) {
		Button btn = (Button) this.findViewById(R.id.btn_top_right);
		this.setCommonButton(btn, title, event);
		return btn;
	}
	
	public void setCommonButton(Button btn, CharSequence title, final View.OnClickListener event) {
		btn.setOnClickListener(event);
		btn.setText(title);
		btn.setTextColor(this.getResources().getColor(R.color.square_white));
		btn.setBackgroundResource(R.drawable.square_bg_title_bar_btn);
		btn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Making a ViewStub visible inflates the given layout in its place, and the stub then leaves
	 * the hierarchy, so this can be called once per activity.
	 */
	public void setBottomBarView(int botLayId) {
		ViewStub stub = (ViewStub) this.findViewById(R.id.vs_btm_layout);
		stub.setLayoutResource(botLayId);
		stub.setVisibility(View.VISIBLE);
	}

	public void startNextActivity(Class<?> nextClass) {
		Intent intent = new Intent();
		intent.setClass(this, nextClass);
		// Started for a result so that onActivityResult here sees the child's result code, which
		// drives the exit cascade below.
		super.startActivityForResult(intent, App.NormalRequest);
	}
	
	public void startNextActivity(Class<?> nextClass, String action) {
		Intent intent = new Intent();
		intent.setClass(this, nextClass);
		intent.setAction(action);
		super.startActivityForResult(intent, App.NormalRequest);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		//结果码为1时，关闭当前界面并继续向上层传递该结果
		if (resultCode == App.ResultAppExit) {
			setResult(App.ResultAppExit);
			// finish() hands ResultAppExit to this screen's parent, which repeats the step; with
			// A→B→C, C sets it, B finishes, then A finishes.
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
