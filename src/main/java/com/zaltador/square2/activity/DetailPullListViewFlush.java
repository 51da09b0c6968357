/*
 * Flush strategy for the pull-to-refresh list: which indicator is shown and ended depends on the
 * load type, and the next page starts after the add time of the last row loaded.
 */
package com.zaltador.square2.activity;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.components.PullToRefreshListView;
import com.zaltador.square2.vo.askview.DetailInfo;

public class DetailPullListViewFlush extends ListViewFlush<PullToRefreshListView, DetailInfo> {

	public DetailPullListViewFlush(Context ct) {
		super(ct);
	}

	public DetailPullListViewFlush(Context ct, Handler handler) {
		super(ct, handler);
	}
	
	@Override
	protected void prepareAction(ListFlushType flushType) {
		// Uses the inherited FlushFlag; header refreshes start no indicator here, only full and
		// footer loads do.
		switch (FlushFlag) {
		case FlushFullList:
			listView.onAutoRefresh();
			break;
		case FooterAddList:
			listView.prepareFooterLaod();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void completeAction(ListFlushType flushType) {
		switch (FlushFlag) {
		case FooterAddList:
			listView.onFooterLoadComplete();
			break;
		case FlushFullList:
		case HeaderAddList:
			listView.onRefreshComplete();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void setFooterAddParams() {
		int len = listData.size();
		// An empty list leaves the previous start time in place.
		if (len > 0) {
			DetailInfo info = listData.get(len - 1);
			listFlusher.setStartTime(info.getAddtime());
		}
	}
	
	@Override
	protected BaseAsyncTask<ListFlushType, String> getExecutor(ListFlushType flushType) {
		return null;
	}
}
