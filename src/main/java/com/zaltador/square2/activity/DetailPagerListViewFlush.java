/*
 * Flush strategy for a paged list view: each load type shows and ends only the footer indicator,
 * and the next page starts from the id of the adapter's last item.
 */
package com.zaltador.square2.activity;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.components.ListviewByPager;
import com.zaltador.square2.vo.askview.DetailInfo;

public class DetailPagerListViewFlush extends ListViewFlush<ListviewByPager, DetailInfo> {

	public DetailPagerListViewFlush(Context ct) {
		super(ct);
	}

	public DetailPagerListViewFlush(Context ct, Handler handler) {
		super(ct, handler);
	}
	
	@Override
	protected void prepareAction(ListFlushType flushType) {
		listView.prepareFooterLaod();
	}
	
	@Override
	protected void completeAction(ListFlushType flushType) {
		listView.onFooterLoadComplete();
	}
	
	@Override
	protected void setFooterAddParams() {
		// Needs at least one item in the adapter; the last one's id, not a time, becomes the start
		// value.
		DetailInfo info = (DetailInfo) adapter.getItem(adapter.getCount() - 1);
		listFlusher.setStartTime(info.getId());
	}
	
	@Override
	protected BaseAsyncTask<ListFlushType, String> getExecutor(ListFlushType flushType) {
		return null;
	}
}
