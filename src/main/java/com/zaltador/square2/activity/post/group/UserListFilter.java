/*
 * A name-prefix filter for UserListAdapter. performFiltering reads the adapter's original list and
 * builds a new list. publishResults then installs that list as the adapter's shown data. An empty
 * prefix restores a copy of the whole list. Any other prefix keeps users whose username starts
 * with it, ignoring case, up to maxMatch results.
 */
package com.zaltador.square2.activity.post.group;

import android.widget.Filter;

import com.zaltador.square2.vo.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserListFilter extends Filter {

	private UserListAdapter adapter;
	/**
	 * The cap on prefix matches, 8 by default. setMatchCount ignores zero or negative values, so
	 * the cap always stays positive.
	 */
	private int maxMatch = 8;
	private final Object locker = new Object();

	public UserListFilter(UserListAdapter adapter) {
		this.adapter = adapter;
	}

	public void setMatchCount(int count) {
		if (count > 0) {
			maxMatch = count;
		}
	}

	@Override
	protected FilterResults performFiltering(CharSequence prefix) {
		FilterResults results = new FilterResults();
		List<UserInfo> origDataList = adapter.getOrigList();

		if (prefix == null || prefix.length() == 0) {
			ArrayList<UserInfo> list;
			synchronized (locker) {
				// This is a copy, so later edits to the shown list leave the original list
				// unchanged.
				list = new ArrayList<UserInfo>(origDataList);
				results.values = list;
				results.count = list.size();
			}
		} else {
			// Both the prefix and each username are lowercased, so "Al" matches "alice" and
			// "ALAN".
			String prefixString = prefix.toString().toLowerCase();
			final int count = origDataList.size();

			final ArrayList<UserInfo> newDataList = new ArrayList<UserInfo>(count);
			String uName = null;
			for (int i = 0; i < count; i++) {
				final UserInfo value = origDataList.get(i);
				if (value != null) {
					uName = value.getUsername();
					if (uName != null) {
						final String valueText = uName.toLowerCase();
						if (valueText.startsWith(prefixString)) {
							newDataList.add(value);
						}
						
						// The scan stops once maxMatch matches are collected. With the cap at 8,
						// it breaks right after the eighth match is added. The check runs only for
						// users whose username is non-null.
						if (maxMatch > 0 && newDataList.size() > maxMatch - 1) {
							break;
						}
					}
				}
			}

			results.values = newDataList;
			results.count = newDataList.size();
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// The filtered list becomes the adapter's data directly. Whether the view is refreshed or
		// invalidated depends on the count.
		adapter.setListData((List<UserInfo>) results.values);
		// An empty result still replaces the adapter's data; the view is told its rows are gone.
		if (results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}
	}
}
