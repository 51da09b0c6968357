/*
 * Builds a paging list view from a layout, attaches the adapter it was given, and lets callers
 * switch footer loading on or off.
 */
package com.zaltador.square2.activity.groupDetail;

import android.content.Context;
import android.view.LayoutInflater;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseListViewHandler;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.components.ListviewByPager;

import java.io.Serializable;

public class TabPagerListHandler<T extends Serializable> extends BaseListViewHandler<ListviewByPager, T> {

	public TabPagerListHandler(Context ct, CustomBaseAdapter<T> adapter) {
		super(ct, adapter);
	}

	@Override
	public ListviewByPager getView() {
		listView = (ListviewByPager) LayoutInflater.from(ctx).inflate(
				R.layout.square_pager_list_view, null);
		listView.setAdapter(adapter);
		return listView;
	}

	/**
	 * No further listeners are needed on this list.
	 */
	@Override
	public void setExtraListener() {

	}

	/**
	 * listView is assigned in getView, so getView must run before this is called. true enables
	 * footer loading and false disables it.
	 */
	public void setFooterload(boolean enable) {
		if (enable) {
			listView.enableFooterLoad();
		} else {
			listView.disableFooterLoad();
		}
	}

}
