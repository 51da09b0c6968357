/*
 * A ListView that adds a clickable header with a hidden progress bar and passes header clicks to
 * an optional listener. prepareLaod and onLoadComplete show and hide that progress bar. The view
 * also listens to its own scrolling and records the scroll offsets whenever scrolling stops.
 */
package com.zaltador.square2.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zaltador.square2.R;

public class ListviewByHeader extends ListView implements 
		AbsListView.OnScrollListener,View.OnClickListener {
	private ProgressBar headProgress;
	private View headView;
	public int scrolledX, scrolledY;
	private OnHeaderClickListener headerClickListener;

	public ListviewByHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(
				R.layout.square_pull_to_refresh_footer, null);
		headView.setOnClickListener(this);
		headProgress = (ProgressBar) headView
				.findViewById(R.id.rectangleProgressBar);
		headProgress.setVisibility(View.GONE);

		// The header is added as selectable, so clicks on it reach the onClick registered above.
		this.addHeaderView(headView,null,true);

		// Registering itself means a caller's later setOnScrollListener would replace this
		// listener and stop the offset updates.
		this.setOnScrollListener(this);
	}

	public void prepareLaod() {
		headProgress.setVisibility(View.VISIBLE);
		headProgress.setEnabled(false);
	}

	public void onLoadComplete() {
		headProgress.setVisibility(View.GONE);
		headProgress.setEnabled(true);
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

	@Override
	public void onClick(View v) {
		// With no listener set, header clicks are ignored.
		if (headerClickListener != null) {
			headerClickListener.OnClick(v);
		}
	}
	
	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		headerClickListener = listener;
	}



	public interface OnHeaderClickListener {
		public void OnClick(View v) ;
	}
}
