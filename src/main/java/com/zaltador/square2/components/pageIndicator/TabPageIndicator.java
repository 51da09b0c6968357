/*
 * Builds one tab per page of the bound ViewPager and keeps the selection and count badges in step
 * with it. setViewPager installs this view as the pager's page change listener and builds the tabs
 * through notifyDataSetChanged. Page events select and scroll to the matching tab, then pass on to
 * the listener given to setOnPageChangeListener. Styling is read once from the attributes in the
 * constructor and applied to each tab as it is built. setViewPager must come before setCurrentItem
 * or notifyDataSetChanged, which both use the pager.
 */
package com.zaltador.square2.components.pageIndicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltador.square2.R;

import java.util.ArrayList;

/**
 * A row of text tabs, one per page of the bound ViewPager, with the current page's tab selected.
 * Each tab carries a count badge at its top right that shows while its count is above 0.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	private LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * One badge count per tab, by index; notifyDataSetChanged keeps its size equal to the tab
	 * count.
	 */
	private ArrayList<Integer> countList = new ArrayList<Integer>();

	private float textSize;
	private int textColor;
	private int gravity;
	private int backgroundRes;
	private int paddingTop, paddingBottom, paddingLeft, paddingRight;
	private int countBackgroundRes;
	private int countTextColor;
	private float countTextSize;
	private int countRightPadding;

	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tab's tag is its page index, set in addTab.
			viewPager.setCurrentItem((Integer) v.getTag());
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Together with each tab's weight of 1, this lets the tabs share the full width when they
		// fit, and scroll when they don't.
		setFillViewport(true);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator,
				R.attr.vpiTabPageIndicatorStyle, 0);
		// 0 means no size was given, and the tab text then keeps the TextView default size.
		textSize = a.getDimension(R.styleable.TabPageIndicator_tabTextSize, 0);
		gravity = a.getInt(R.styleable.TabPageIndicator_tabGravity, Gravity.CENTER);
		textColor = a.getColor(R.styleable.TabPageIndicator_tabTextColor, 0xFF000000);
		backgroundRes = a.getResourceId(R.styleable.TabPageIndicator_tabBackground, 0);
		paddingTop = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tabTopPadding, 0);
		paddingBottom = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tabButtomPadding, 0);
		paddingRight = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tabRightPadding, 0);
		paddingLeft = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tabLeftPadding, 0);
		countBackgroundRes = a.getResourceId(R.styleable.TabPageIndicator_tabCountBackground, 0);
		countTextColor = a.getColor(R.styleable.TabPageIndicator_tabCountTextColor, 0xFFFFFFFF);
		countTextSize = a.getDimension(R.styleable.TabPageIndicator_tabCountTextSize, 0);
		countRightPadding = a.getDimensionPixelSize(R.styleable.TabPageIndicator_tabCountRightPadding, 0);
		a.recycle();

		tabLayout = new LinearLayout(context);
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		// Replaces any listener already on the pager; other code gets page events through
		// setOnPageChangeListener.
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		// Selects the tab right away rather than waiting for onPageSelected.
		selectTab(item);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Rebuilds one tab per page, titled by the adapter's page titles, and sizes the count list to
	 * the page count, keeping the counts already there.
	 */
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch, so changed page titles show after this call.
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		// Example: counts [2, 0, 5] become [2, 0] for two pages and [2, 0, 5, 0] for four.
		while (countList.size() < count) {
			countList.add(0);
		}
		while (countList.size() > count) {
			// An int argument picks List.remove(int), so the last element is dropped by index, not
			// by value.
			countList.remove(countList.size() - 1);
		}
		updateCounts();
		// With no pages this passes -1, which deselects every tab and skips the scroll.
		selectTab(Math.min(viewPager.getCurrentItem(), count - 1));
		requestLayout();
	}

	/**
	 * The live list of badge counts, one per tab; call setCountList after changing it.
	 */
	public ArrayList<Integer> getCountList() {
		return countList;
	}

	public void setCountList(ArrayList<Integer> counts) {
		// The list is used as given: missing entries show as 0, and entries beyond the tab count
		// are ignored.
		countList = counts;
		updateCounts();
	}

	private void addTab(int index, CharSequence title) {
		Context context = getContext();
		FrameLayout tab = new FrameLayout(context);
		tab.setTag(index);
		tab.setOnClickListener(tabClickListener);
		if (backgroundRes != 0) {
			tab.setBackgroundResource(backgroundRes);
		}

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(textColor);
		if (textSize > 0) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		titleView.setGravity(gravity);
		titleView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		titleView.setSingleLine();
		tab.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		TextView countView = new TextView(context);
		countView.setTextColor(countTextColor);
		if (countTextSize > 0) {
			countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize);
		}
		if (countBackgroundRes != 0) {
			countView.setBackgroundResource(countBackgroundRes);
		}
		countView.setGravity(Gravity.CENTER);
		countView.setVisibility(View.GONE);
		FrameLayout.LayoutParams countParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		countParams.rightMargin = countRightPadding;
		// The badge must stay the tab's second child, because updateCounts reads it at index 1.
		tab.addView(countView, countParams);

		// Weight 1 spreads any spare width evenly over the tabs.
		tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	private void updateCounts() {
		int tabs = tabLayout.getChildCount();
		for (int i = 0; i < tabs; i++) {
			TextView countView = (TextView) ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(1);
			int count = i < countList.size() ? countList.get(i) : 0;
			countView.setText(String.valueOf(count));
			countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Marks the tab as selected and scrolls it into view.
	 */
	private void selectTab(int index) {
		int tabs = tabLayout.getChildCount();
		for (int i = 0; i < tabs; i++) {
			tabLayout.getChildAt(i).setSelected(i == index);
		}
		if (index >= 0 && index < tabs) {
			final View tab = tabLayout.getChildAt(index);
			// Posted so that the tab's position and width are known after layout.
			post(new Runnable() {
				public void run() {
					// Centres the tab. A 720 px view and a tab at 600 px that is 200 px wide give
					// a target of 340, and the scroll view clamps that to its range.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position) {
		selectTab(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
