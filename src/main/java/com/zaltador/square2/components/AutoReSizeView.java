/*
 * Flows its children into wrapped rows. onMeasure measures each visible child and runs
 * placeChildren without placing anything, to get the height. onLayout runs the same pass again to
 * place the children. Because measuring and layout share one placement routine, the rows match as
 * long as both are given the same width.
 */
package com.zaltador.square2.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child would pass the
 * right edge; its height grows to fit all rows.
 */
public class AutoReSizeView extends ViewGroup {
	private int horizontalSpacing;
	private int verticalSpacing;
	/**
	 * Right edge of the widest row found by the last placeChildren pass.
	 */
	private int widestRow;

	public AutoReSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Leaves 6 dp between children in a row and 4 dp between rows; at density 2 that is 12 px
		// and 8 px.
		horizontalSpacing = (int) (6 * density);
		verticalSpacing = (int) (4 * density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Children get the parent's width spec and an unbounded height, so each takes its
				// natural height.
				measureChild(child, widthMeasureSpec, childHeightSpec);
			}
		}
		// With no width limit, every child fits on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize;
		int height = placeChildren(maxWidth, false);
		// Unless the width is exact, the view shrinks to its widest row plus the right padding,
		// never beyond the available width.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: Math.min(widestRow + getPaddingRight(), maxWidth);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(r - l, true);
	}

	/**
	 * Walks the children row by row within the given width, laying them out when layout is true.
	 * Returns the height of all rows, padding included.
	 */
	private int placeChildren(int width, boolean layout) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		widestRow = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The x > left-padding test keeps the first child of a row in place even when it is
			// wider than the row, so it never wraps onto an empty row. Example: width 300, padding
			// 10, spacing 12 and children 100 wide give x 10 and 122; the third child would end at
			// 334, past 290, so it starts a new row.
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			// Tracked in both passes, because onMeasure reads it right after its pass to size the
			// width.
			widestRow = Math.max(widestRow, x + w);
			x += w + horizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
		// The last row's height is added here, since the loop adds a row's height only when the
		// next row starts.
		return y + rowHeight + getPaddingBottom();
	}
}
