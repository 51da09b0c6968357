/*
 * Tracks a pull through four states. IDLE has the header collapsed, PULL holds while it opens,
 * RELEASE applies once it is open past its full height, and REFRESHING lasts while a load runs.
 * onTouchEvent moves between the first three states and starts REFRESHING on release. setState
 * updates the header's arrow, progress and text, and setHeaderVisibleHeight reveals the header by
 * changing its top padding. The caller ends a refresh with onRefreshComplete and drives the footer
 * with prepareFooterLaod and onFooterLoadComplete.
 */
package com.zaltador.square2.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltador.square2.R;

/**
 * ListView with a pull-down refresh header at position 0 and a selectable load-more footer after
 * the rows. The header is collapsed at rest; dragging the list down from its top opens it. Once
 * it is pulled past its own height its arrow turns, and releasing then starts a refresh and calls
 * the OnRefreshListener.
 */
public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private View headView;
	private ImageView headArrow;
	private ProgressBar headProgress;
	private TextView headText;
	private int headHeight;
	/**
	 * The layout's own top padding, which returns once the header is fully shown.
	 */
	private int headPaddingTop;

	private View footView;
	private ProgressBar footProgress;
	private TextView footerTextView;
	/**
	 * Guards the footer calls, so adding or removing it again does nothing.
	 */
	private boolean footerAdded;

	private OnRefreshListener refreshListener;
	private int state = STATE_IDLE;
	/**
	 * The Y position where the pull began, or -1 while no pull is tracked.
	 */
	private float startY = -1;
	/**
	 * Scroll offsets stored when scrolling stops; -1 means not recorded yet.
	 */
	public int scrolledX = -1, scrolledY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.square_pull_to_reflash_header, null);
		headArrow = (ImageView) headView.findViewById(R.id.pull_to_refresh_image);
		headProgress = (ProgressBar) headView.findViewById(R.id.pull_to_refresh_progress);
		headText = (TextView) headView.findViewById(R.id.pull_to_refresh_text);
		headPaddingTop = headView.getPaddingTop();
		// A 0 spec means UNSPECIFIED, so the header is measured at its natural height before it is
		// hidden.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		setHeaderVisibleHeight(0);

		footView = inflater.inflate(R.layout.square_pull_to_refresh_footer, null);
		footProgress = (ProgressBar) footView.findViewById(R.id.rectangleProgressBar);
		footProgress.setVisibility(View.GONE);
		footerTextView = (TextView) footView.findViewById(R.id.ask_for_more);

		// Both rows are added before any adapter: the header is row 0, the footer the last row.
		addHeaderView(headView, null, false);
		setHeaderDividersEnabled(false);
		// Selectable, so a tap on the footer reaches the list's item click listener at the last
		// position.
		addFooterView(footView, null, true);
		footerAdded = true;
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	/**
	 * Shows the refreshing header without calling the listener; the caller starts the load itself.
	 */
	public void onAutoRefresh() {
		setState(STATE_REFRESHING);
		// Scrolls to the header so that the refreshing state can be seen.
		setSelection(0);
	}

	/**
	 * Ends a refresh and collapses the header; harmless when no refresh runs.
	 */
	public void onRefreshComplete() {
		setState(STATE_IDLE);
	}

	public void prepareFooterLaod() {
		footerTextView.setText(R.string.square_refreshing);
		footProgress.setVisibility(View.VISIBLE);
	}

	public void onFooterLoadComplete() {
		footerTextView.setText(R.string.square_refresh_more);
		footProgress.setVisibility(View.GONE);
	}

	public void disableFooterLoad() {
		if (footerAdded) {
			removeFooterView(footView);
			footerAdded = false;
		}
	}

	public void enableFooterLoad() {
		if (!footerAdded) {
			addFooterView(footView, null, true);
			footerAdded = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can start only when the first row is fully at the top.
			startY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves during a refresh are ignored, so the header stays fully open until
			// onRefreshComplete.
			if (state == STATE_REFRESHING)
				break;
			if (startY < 0 && isAtTop())
				startY = ev.getY();
			if (startY >= 0) {
				// Half of the finger's travel opens the header, so the pull feels resisted.
				int pulled = (int) (ev.getY() - startY) / 2;
				// Example with a 120 px header: a 200 px drag opens 100 px and stays in PULL; a
				// 300 px drag opens 150 px and switches to RELEASE.
				if (pulled > 0) {
					setHeaderVisibleHeight(pulled);
					setState(pulled > headHeight ? STATE_RELEASE : STATE_PULL);
				} else if (state != STATE_IDLE) {
					setState(STATE_IDLE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Only RELEASE starts a refresh on lifting the finger; a header that is only pulled
			// collapses.
			if (state == STATE_RELEASE) {
				setState(STATE_REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == STATE_PULL) {
				setState(STATE_IDLE);
			}
			break;
		}
		// The list still receives every event, so it keeps scrolling normally outside a pull.
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// An empty list counts as being at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private void setState(int newState) {
		// Repeated moves within one state return here, so the header views are not reset on every
		// event.
		if (newState == state)
			return;
		state = newState;
		switch (state) {
		case STATE_IDLE:
			setHeaderVisibleHeight(0);
			// the header then reads as it does while pulled
		case STATE_PULL:
			headProgress.setVisibility(View.GONE);
			headArrow.setVisibility(View.VISIBLE);
			headArrow.setRotation(0);
			headText.setText(R.string.square_pull_down_to_refresh);
			break;
		case STATE_RELEASE:
			// Only the arrow turns; the text keeps the pull label.
			headArrow.setRotation(180);
			break;
		case STATE_REFRESHING:
			headArrow.setVisibility(View.GONE);
			headProgress.setVisibility(View.VISIBLE);
			headText.setText(R.string.square_refreshing);
			// Fully open, which puts the top padding back to its layout value.
			setHeaderVisibleHeight(headHeight);
			break;
		}
	}

	/**
	 * The header is hidden through its top padding, never through the list's scroll offset.
	 */
	private void setHeaderVisibleHeight(int height) {
		// Top padding is the layout padding plus height minus the header height. With a 120 px
		// header and 10 px padding, 0 gives -110 (hidden), 60 gives -50 and 120 gives 10.
		headView.setPadding(headView.getPaddingLeft(), headPaddingTop + height - headHeight,
				headView.getPaddingRight(), headView.getPaddingBottom());
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The offsets are recorded only once scrolling has settled.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			scrolledX = this.getScrollX();
			scrolledY = this.getScrollY();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
