/*
 * A ListView with a footer that holds a text label and a progress bar for loading more items.
 * prepareFooterLaod switches the label to the refreshing string and shows the bar.
 * onFooterLoadComplete restores the other string and hides the bar. The footer can be removed and
 * added back, and idle scroll offsets are stored in public fields.
 */
package com.zaltador.square2.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltador.square2.R;

public class ListviewByPager extends ListView implements 
		AbsListView.OnScrollListener {
	private ProgressBar footProgress;
	private View footView;
	private TextView footerTextView;
	public int scrolledX, scrolledY;

	public ListviewByPager(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
 
	private void init(Context context) {
		footView = LayoutInflater.from(context).inflate(
				R.layout.square_pull_to_refresh_footer, null);
		footProgress = (ProgressBar) footView
				.findViewById(R.id.rectangleProgressBar);
		footProgress.setVisibility(View.GONE);

		footerTextView = (TextView) footView
				.findViewById(R.id.ask_for_more);
		this.addFooterView(footView,null,true);
		// Registering itself means a caller's later setOnScrollListener would replace this
		// listener and stop the offset updates.
		this.setOnScrollListener(this);
	}

	public void prepareFooterLaod() {
		footerTextView.setText(R.string.square_refreshing);
		footProgress.setVisibility(View.VISIBLE);
		footProgress.setEnabled(false);
	}

	public void onFooterLoadComplete() {
		footerTextView.setText(R.string.square_refresh_more);
		footProgress.setVisibility(View.GONE);
		footProgress.setEnabled(true);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// getScrollX()此方法的作用是获取当前view的最左边到整体view的最左边的距离。PS:换句话说，这个距离跟用户滑动多少有关。
			// getScrollY()此方法的作用是获取当前view的最顶边到整体layout的最顶边的距离。PS:换句话说，这个距离跟用户滑动多少有关。
			scrolledX = this.getScrollX();
			scrolledY = this.getScrollY();
			return;
		}

	}


	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void disableFooterLoad(){
		// Removes the same footer instance that enableFooterLoad adds back, so its text and
		// progress state are kept.
		removeFooterView(footView);
	}

	public void enableFooterLoad(){
		addFooterView(footView, null, true);
	}

}
