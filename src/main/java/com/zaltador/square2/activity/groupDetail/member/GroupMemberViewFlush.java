/*
 * Drives footer loading for the member list. It shows the footer's loading state before a flush
 * and clears it afterwards. Before a footer load it advances the page number, so the next request
 * fetches the following page.
 */
package com.zaltador.square2.activity.groupDetail.member;

import android.content.Context;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.ListViewFlush;
import com.zaltador.square2.components.ListviewByPager;
import com.zaltador.square2.vo.group.GroupMemberInfo;

public class GroupMemberViewFlush extends ListViewFlush<ListviewByPager, GroupMemberInfo> {

	public GroupMemberViewFlush(Context ct) {
		super(ct);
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
		// advance to the next page
		String current = listFlusher.getStartTime();
		// startTime is the page number held as text. For example, "1" becomes "2", which
		// getReqParams then sends as the page parameter.
		int page = Integer.parseInt(current) + 1;
		listFlusher.setStartTime(String.valueOf(page));
	}

	@Override
	protected BaseAsyncTask<ListFlushType, String> getExecutor(ListFlushType flushType) {
		return null;
	}

}
