/*
 * Shared row storage for the list adapters. Subclasses assign dataList through setListData, and
 * the count and item lookups here read it, treating a null list as an empty one.
 */
package com.zaltador.square2.activity;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: the rows live in dataList, which stays null until a list is set.
 * Subclasses supply getView and the list setter/getter.
 */
public abstract class CustomBaseAdapter<T> extends BaseAdapter {

	protected List<T> dataList;

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so a row's id changes when rows are inserted or
		// removed before it.
		return position;
	}

	public abstract void setListData(List<T> list);

	public abstract List<T> getListData();
}
