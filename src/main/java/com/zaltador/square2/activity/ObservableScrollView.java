/*
 * Passes each scroll and size change of the view on to a single registered listener, after the
 * ScrollView has handled the change itself.
 */
package com.zaltador.square2.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll and size changes to a ScrollViewListener.
 */
public class ObservableScrollView extends ScrollView {
	/**
	 * Holds at most one listener: a later setOnScrollListener replaces it, and null stops the
	 * callbacks.
	 */
	private ScrollViewListener scrollViewListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			// The view itself is passed along so that one listener can tell several scroll views
			// apart.
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (scrollViewListener != null) {
			scrollViewListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public interface ScrollViewListener {
		void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
