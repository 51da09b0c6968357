/*
 * Drives one refresh of a pull-to-refresh message list in two calls. onFlushListData puts the list
 * view into its loading state and starts the async task in the param. onFlushListView later puts
 * the loaded data into the adapter. The flush type from the first call is kept in FlushFlag, and
 * in the second call it decides which loading indicators close and whether the saved scroll offset
 * comes back.
 */
package com.zaltador.square2.activity.message;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.activity.ListDataFlush;
import com.zaltador.square2.components.PullToRefreshListView;

import java.util.List;

public class MessageFlusher
{
	private PullToRefreshListView listView = null;
	private ListFlushType FlushFlag = ListFlushType.FlushFullList;
	
	protected MessageFlusher(PullToRefreshListView listView)
	{
		this.listView = listView;
	}
	
	public void onFlushListData(ListFlushType flushType, MsgFlushParam param)
	{
		FlushFlag = flushType;
		switch( FlushFlag )
		{
			case FlushFullList:
				listView.onAutoRefresh();
				break;
			case FooterAddList:
				listView.prepareFooterLaod();
				break;
			default:
				break;
		}
		
		// The same flush type goes to the task, so the fetch matches the indicator just shown.
		param.asynTask.execute(FlushFlag);
	}
	
	public void onFlushListView(MsgFlushParam param)
	{
		// FlushFullList and FooterAddList both close the footer loader and then, with no break,
		// also the header refresh; HeaderAddList only closes the refresh.
		switch( FlushFlag )
		{
			case FlushFullList:
				// fall through
			case FooterAddList:
				listView.onFooterLoadComplete();	
			case HeaderAddList:
				listView.onRefreshComplete();
				break;
			default:
				break;
		}
		
		listView.disableFooterLoad();
		if( param.dataList.size() >= 20 ) {
			// 因为不是每一次提交都能回得20条数据，所以加一个判断，而不是只要提交就允许加载下一页。
			listView.enableFooterLoad();			 
		}
		
		param.adapter.setListData(param.dataList);
		param.adapter.notifyDataSetChanged();
		
		setListViewSelection();
	}
	
	private void setListViewSelection()
	{
		int x = 0;
		int y = 0;
		// Only a footer append restores the saved offset, so the user stays at the rows they were
		// reading. A value of -1 in either coordinate means no saved offset, and every other case
		// scrolls back to 0,0.
		if( FlushFlag == ListFlushType.FooterAddList &&
			listView.scrolledX != -1 && listView.scrolledY != -1 ) {
			x = listView.scrolledX;
			y = listView.scrolledY;
		}
		
		listView.scrollTo(x, y);
	}
	
	/**
	 * Bundle passed into both calls; onFlushListView reads only dataList and adapter from it.
	 */
	static class MsgFlushParam
	{
		BaseAsyncTask<ListFlushType, String> asynTask;
		ListDataFlush dataFlush;
		List dataList;
		CustomBaseAdapter adapter;
	}
}
