/*
 * Builds one removable item: a single-line button showing the title, followed by a black comma
 * delimiter. A click on the button forwards the button to the remove listener, which SequenceGroup
 * uses to look up the item's SequenceItem tag and remove it.
 */
package com.zaltador.square2.components.RichEditText;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltador.square2.R;

/**
 * 
 * 项目节点
 * @see SequenceGroup
 */
public class SequenceItemView extends LinearLayout implements
		View.OnClickListener {
	private Button mContentView;
	private OnSequenceItemRemoveListener mlistener;

	public SequenceItemView(Context context) {
		this(context, null);
	}

	public SequenceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public Button getContentView() {
		return mContentView;
	}

	/**
	 * Returns null when no button exists.
	 */
	public String getContentViewText() {
		String name = null;
		if (mContentView != null) {
			name = (String) mContentView.getText();
		}
		return name;
	}
	
	/**
	 * 初始化例表子节点项View，下拉列表项之间用","隔开
	 * @param context
	 */
	public void initView(Context context) {
		LayoutParams params = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		mContentView = new Button(context);
		mContentView.setLayoutParams(params);
		mContentView.setOnClickListener(this);
		// Long titles are cut at the end, in combination with setMaxEms.
		mContentView.setEllipsize(TextUtils.TruncateAt.END);
		mContentView.setSingleLine(true);
		mContentView.setBackgroundResource(R.drawable.bg_item_chosed);
		addView(mContentView);
				
		LayoutParams dp = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		TextView delimiterView = new TextView(context);
		delimiterView.setLayoutParams(dp);
		delimiterView.setText("，");
		delimiterView.setTextColor(Color.BLACK);
		addView(delimiterView);
	}

	/**
	 * 删除按钮监听
	 */
	@Override
	public void onClick(View v) {
		// Only the button is registered, so v is always the button and carries the SequenceItem
		// tag.
		if (mlistener != null) {
			mlistener.onRemove(v);
		}
	}

	/**
	 * 设置项目标题字体颜色
	 * @param color
	 */
	public void setContentTextColor(int color) {
		mContentView.setTextColor(color);
	}

	/**
	 * 设置项目标题字体大小
	 * @param size
	 */
	public void setContentTextSize(int size) {
		// The size is in pixels.
		mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * 设置项目标题最大显示宽度
	 * @param ems
	 */
	public void setMaxEms(int ems) {
		// Limits the title width in ems; the ellipsis covers the cut-off text.
		mContentView.setMaxEms(ems);
	}

	/**
	 * 设置项目标题关联数据
	 * @param tag
	 */
	public void setContentViewTag(Object tag) {
		// SequenceGroup reads this tag in refreshView and onRemove.
		mContentView.setTag(tag);
	}

	/**
	 * 设置项目标题
	 * @param title
	 */
	public void setContentViewText(String title) {
		if (mContentView != null) {
			mContentView.setText(title);
		}
	}

	/**
	 * 删除监听器
	 * @param listener
	 */
	public void setOnRemoveListener(OnSequenceItemRemoveListener listener) {
		mlistener = listener;
	}
}
