/*
 * Shows a few rows of an adapter with the current item centred and moves them by touch. Drags feed
 * pixel deltas to doScroll, which keeps scrollingOffset under one row by stepping currentItem and
 * notifying the change listeners. On release a fling or a snap starts, and both are driven by
 * animationStep, which replays the Scroller's movement through doScroll each frame. A fling ends
 * in a snap and a snap ends in finishScrolling, so scroll listeners see one start and one finish
 * per gesture.
 */
package com.zaltador.square2.components.wheellview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.zaltador.square2.components.wheellview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Vertical picker. It draws a few rows of the adapter with the current item in the centre;
 * dragging or flinging moves the rows, and when the motion ends the wheel snaps to the nearest row.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int SNAP_DURATION = 200;
	private static final int FRAME_DELAY = 16;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int itemHeight = 0;
	/**
	 * Pixels the rows are moved down from their rest position; always less than one row.
	 */
	private int scrollingOffset = 0;
	/**
	 * Set from the first movement until finishScrolling; it pairs the start and finish notices and
	 * allows a fling only after a real drag.
	 */
	private boolean isScrollingPerformed;
	private boolean justifying;

	/**
	 * One cached view per drawn slot, two more than the visible rows for the partly shown ones.
	 */
	private View[] itemViews = new View[VISIBLE_ITEMS + 2];
	/**
	 * Parent handed to the adapter so item layouts keep their layout params; never shown.
	 */
	private FrameLayout itemsParent;

	private Scroller scroller;
	private int lastScrollerY;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private int minFlingVelocity;

	private Paint centerPaint;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/**
	 * Moves the Scroller by hand and passes each change in its Y to doScroll, so lastScrollerY
	 * must be reset to 0 whenever a fling or snap starts at 0.
	 */
	private final Runnable animationStep = new Runnable() {
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollerY;
			lastScrollerY = y;
			boolean atEdge = delta != 0 && doScroll(delta);
			// The fling has no bounds, so reaching the first or last item in doScroll also stops
			// it. A finished snap (justifying) ends the scroll; anything else snaps next.
			if (!scroller.isFinished() && !atEdge) {
				postDelayed(this, FRAME_DELAY);
			} else if (justifying) {
				justifying = false;
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		itemsParent = new FrameLayout(context);
		centerPaint = new Paint();
		centerPaint.setColor(0x22000000);
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xAA888888, 0x00888888 });
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { 0xAA888888, 0x00888888 });
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		// Zeroing the height makes the next measure sample the new adapter's item, and the layout
		// request in invalidateWheel resizes the view.
		itemHeight = 0;
		invalidateWheel(true);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Jumps to the item without animation, stopping any scroll; out-of-range values are ignored.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount())
			return;
		stopAnimation();
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		finishScrolling();
	}

	/**
	 * Redraws the rows; clearCaches drops the cached item views. The adapter's count is read again
	 * and the current item is kept inside it.
	 */
	public void invalidateWheel(boolean clearCaches) {
		if (clearCaches) {
			Arrays.fill(itemViews, null);
		}
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		if (itemHeight == 0) {
			requestLayout();
		}
		invalidate();
	}

	/**
	 * Moves by itemsToScroll rows (negative towards item 0) at once, reporting it as a scroll; every
	 * caller passes time 0, so no animated move is made.
	 */
	public void scroll(int itemsToScroll, int time) {
		startScrolling();
		// Clamped at both ends: with 10 items at item 8, scroll(5, 0) lands on 9 and scroll(-20,
		// 0) on 0.
		int index = Math.min(currentItem + itemsToScroll, getItemsCount() - 1);
		// setCurrentItem ends the scroll.
		setCurrentItem(Math.max(0, index));
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		// A fresh view of item 0 is measured once and its height kept. If the adapter gives no
		// view the height stays 0; then onDraw draws nothing and doScroll reports an edge.
		if (itemHeight == 0 && viewAdapter != null) {
			View sample = getItemsCount() > 0 ? viewAdapter.getItem(0, null, itemsParent)
					: viewAdapter.getEmptyItem(null, itemsParent);
			if (sample != null) {
				measureItem(sample);
				itemHeight = sample.getMeasuredHeight();
			}
		}
		return itemHeight;
	}

	/** Measures the item at its layout height (or its own) and any width. */
	private void measureItem(View item) {
		ViewGroup.LayoutParams lp = item.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height,
				MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Five rows plus padding: 40-pixel rows and 8 pixels each side ask for 216, limited by the
		// parent's spec.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		if (h == 0)
			return;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int centerTop = (getHeight() - h) / 2;
		int half = itemViews.length / 2;
		int count = getItemsCount();
		for (int i = 0; i < itemViews.length; i++) {
			int index = currentItem + i - half;
			// Slots outside the range get the empty item, so the first and last items can still
			// sit in the centre; each slot's previous view is passed back for reuse.
			View item = index >= 0 && index < count ? viewAdapter.getItem(index, itemViews[i], itemsParent)
					: viewAdapter.getEmptyItem(itemViews[i], itemsParent);
			itemViews[i] = item;
			if (item == null)
				continue;
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, h);
			canvas.save();
			// Slot i sits i - 3 rows from the centre row, slot 3 being the current item, and is
			// shifted by scrollingOffset; with 100-pixel rows, centre at 200 and offset 30, slot 2
			// lands at 130.
			canvas.translate(getPaddingLeft(), centerTop + (i - half) * h + scrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawRect(0, centerTop, getWidth(), centerTop + h, centerPaint);
		topShadow.setBounds(0, 0, getWidth(), centerTop);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, centerTop + h, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0)
			return true;
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// isScrollingPerformed is left set, so touching a moving wheel continues the same
			// scroll without a second start notice.
			stopAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				startScrolling();
				// Adding the truncated delta instead of taking getY keeps the fraction for the
				// next move.
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A tap or a slow release only snaps to the nearest row.
			if (isScrollingPerformed && Math.abs(velocity) > minFlingVelocity) {
				lastScrollerY = 0;
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				postDelayed(animationStep, FRAME_DELAY);
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	/**
	 * Moves the rows by delta pixels, changing the current item for every whole row passed.
	 * Returns true when the first or last item stopped the move.
	 */
	private boolean doScroll(int delta) {
		int h = getItemHeight();
		int count = getItemsCount();
		if (h == 0 || count == 0)
			return true;
		scrollingOffset += delta;
		// Each whole row of offset moves the item one step the other way. With 100-pixel rows,
		// item 5, offset 30 and delta 150, the offset of 180 gives item 4 and leaves 80; division
		// truncates toward zero, so -180 gives item 6 and leaves -80.
		int pos = currentItem - scrollingOffset / h;
		pos = Math.max(0, Math.min(pos, count - 1));
		scrollingOffset -= (currentItem - pos) * h;
		boolean atEdge = false;
		// At the first or last item the rows may go half a row past it and no further.
		if (pos == 0 && scrollingOffset > h / 2) {
			scrollingOffset = h / 2;
			atEdge = true;
		} else if (pos == count - 1 && scrollingOffset < -h / 2) {
			scrollingOffset = -h / 2;
			atEdge = true;
		}
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, pos);
		}
		invalidate();
		return atEdge;
	}

	/**
	 * Animates the rows to the nearest whole row, then ends the scroll.
	 */
	private void justify() {
		int h = getItemHeight();
		int target = 0;
		// More than half a row snaps to the neighbour when there is one. With 100-pixel rows,
		// offset 60 at item 4 targets 100, which doScroll turns into item 3 at offset 0, while
		// offset 30 targets 0. The half row allowed at an end is not more than half, so it springs
		// back.
		if (h > 0 && Math.abs(scrollingOffset) > h / 2) {
			if (scrollingOffset > 0 && currentItem > 0) {
				target = h;
			} else if (scrollingOffset < 0 && currentItem < getItemsCount() - 1) {
				target = -h;
			}
		}
		if (target != scrollingOffset) {
			justifying = true;
			lastScrollerY = 0;
			scroller.startScroll(0, 0, 0, target - scrollingOffset, SNAP_DURATION);
			postDelayed(animationStep, FRAME_DELAY);
		} else {
			finishScrolling();
		}
	}

	private void stopAnimation() {
		removeCallbacks(animationStep);
		scroller.forceFinished(true);
		justifying = false;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
}
