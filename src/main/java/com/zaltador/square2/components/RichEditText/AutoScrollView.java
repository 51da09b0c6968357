/*
 * After startScroll is called, every layout pass that finds a new content height posts one scroll
 * to the bottom. Layouts that leave the height unchanged do not move the view, so the user can
 * still scroll up between changes.
 */
package com.zaltador.square2.components.RichEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that, once startScroll is called, scrolls to the bottom whenever its content changes
 * height, so the newest item and the input line of the growing content stay in view.
 */
public class AutoScrollView extends ScrollView {
	private boolean autoScroll;
	/**
	 * Starts at -1, so the first layout after startScroll always scrolls.
	 */
	private int lastContentHeight = -1;

	private final Runnable scrollToBottom = new Runnable() {
		public void run() {
			// The bottom offset is the content height minus the inner viewport. Content of 1500 in
			// an 800 px view with 20 px padding top and bottom gives 740; shorter content gives 0.
			int bottom = getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom());
			scrollTo(0, Math.max(0, bottom));
		}
	};

	public AutoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startScroll() {
		autoScroll = true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (autoScroll && getChildCount() > 0) {
			int contentHeight = getChildAt(0).getHeight();
			if (contentHeight != lastContentHeight) {
				lastContentHeight = contentHeight;
				// Posting runs the scroll after the layout pass ends, and removing any earlier
				// post first leaves at most one pending.
				removeCallbacks(scrollToBottom);
				post(scrollToBottom);
			}
		}
	}
}
