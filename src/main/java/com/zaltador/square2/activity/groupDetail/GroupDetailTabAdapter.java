/*
 * Pager adapter over a fixed list of prebuilt views with matching tab titles, both set together by
 * setTabViews. The page count follows the title array. Views are never destroyed, only reattached
 * when a page is instantiated, so each tab keeps its scroll position and contents.
 */
package com.zaltador.square2.activity.groupDetail;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GroupDetailTabAdapter extends PagerAdapter {

	private List<View> viewsList;
	private String[] tabNames;

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View childView = null;
		int len = viewsList.size();
		// A position outside the list, or an empty list, yields a null page.
		if (len > 0 && position < len){
			childView = viewsList.get(position);
			// Removed first because a view may already be attached from an earlier instantiate,
			// and a view cannot be added while it still has a parent.
			container.removeView(childView);
			container.addView(childView);
		}
		return childView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	@Override
	public int getCount() {
		return tabNames != null ? tabNames.length : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == null ? false : view.equals(obj);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		int len = getCount();
		// Wraps the position around the title count; with three titles, position 4 gets title 1.
		return tabNames[position % len];
	}
	
	/**
	 * Titles and views must have the same length and order, since titles drive getCount while
	 * views are looked up by position.
	 */
	public void setTabViews(String[] tabNames, List<View> viewsList){
		this.tabNames = tabNames;
		this.viewsList = viewsList;
		notifyDataSetChanged();
	}
	
}
