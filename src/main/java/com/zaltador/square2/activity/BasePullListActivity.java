/*
 * Pull-to-refresh list screen that loads items on a background task and redraws the list
 * afterwards. A pull starts a header refresh and a footer tap a next-page load. flushListView
 * records the load type in FlushFlag, updates the header or footer indicator, then runs InnerTask,
 * which asks the data flusher for the new list and sends FlushViewReady to the subclass handler
 * when rows came back. onFlushListView and onFlushListViewFail end the indicator, and on success
 * swap the adapter data and restore the scroll spot.
 */
package com.zaltador.square2.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.components.PullToRefreshListView;
import com.zaltador.square2.vo.askview.DetailInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePullListActivity<T extends Serializable> extends BaseActivity {

	/**
	 * Shared between the UI thread and InnerTask: set before each task starts, then read by the
	 * task and by the completion methods.
	 */
	protected ListFlushType FlushFlag = ListFlushType.FlushFullList;

	private List<T> listData = new ArrayList<T>(0);
	protected PullToRefreshListView listView = null;
	private CustomBaseAdapter<T> adapter = null;
	protected int currPosition = -1;
	protected Handler handler;
	private ListDataFlush<T> listFlusher;
	private InnerTask innerTask;
	private boolean needAuthorize = false;
	private boolean needDefaultListener = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity.onCreate calls setListener, which finds listView, so listView is set by the
		// time the adapter is attached below; handler and flusher are only created after that.
		super.onCreate(savedInstanceState);

		handler = this.getHandler(ctx);

		listFlusher = this.getListDataFlushor();

		adapter = this.getAdapter();
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_custom_pull_list;
	}

	@Override
	protected void initBaseView() {

	}

	@Override
	protected void setListener() {

		listView = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView1);
		if (listView == null)
			return;

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				flushListView(ListFlushType.HeaderAddList);
			}
		});

		// disDefaultListener must be called before setListener runs from BaseActivity.onCreate, or
		// this listener is already installed.
		if (needDefaultListener) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int len = adapter.getCount();
					// Position 0 is the pull header, so items sit at 1..len and len+1 is the
					// footer; with 20 rows, position 21 loads the next page.
					if (position > 0 && position <= len) {
						currPosition = listView.getFirstVisiblePosition();
						// Only DetailInfo rows are handed on; other row types (follow rows) have no item action.
						Object item = adapter.getItem(position - 1);
						if (item instanceof DetailInfo)
							onListItemClick((DetailInfo) item);
					} else if (position == len + 1) {
						currPosition = position;
						if (len > 0)
							flushListView(ListFlushType.FooterAddList);
						else
							flushListView(ListFlushType.FlushFullList);
					}
				}
			});
		}

	}

	protected abstract void onListItemClick(DetailInfo info);

	protected abstract CustomBaseAdapter<T> getAdapter();

	protected abstract void setFooterAddParams(List<T> listData, ListDataFlush<T> flusher);

	protected abstract BaseHandler getHandler(Context ctx);

	protected abstract ListDataFlush<T> getListDataFlushor();

	protected void flushListView(ListFlushType flushVal) {
		this.FlushFlag = flushVal;
		switch (this.FlushFlag) {
		case FlushFullList:
			listView.onAutoRefresh();
			break;
		case FooterAddList:
			listView.prepareFooterLaod();
			break;
		default:
			break;
		}
		flushView();
	}

	private void flushView() {
		this.innerTask = new InnerTask();
		this.innerTask.execute();
	}

	private class InnerTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (FlushFlag == ListFlushType.FooterAddList) {
				setFooterAddParams(listData, listFlusher);
			}

			if (needAuthorize) {
				Authorize auth = new Authorize(ctx, handler);
				String sid = auth.getSessionIdIfOutdate();
				listFlusher.setReqId(sid);
			}
			
			// listData is replaced by the flusher's combined result and may come back null or
			// empty, in which case no ready message is sent.
			listData = listFlusher.handleDataChange(FlushFlag, listData);
			if (listData != null && listData.size() > 0) {
				handler.sendEmptyMessage(App.FlushViewReady);
			}

			return null;
		}

	}

	@Override
	public void finish() {
		if (innerTask != null && !innerTask.isCancelled()) {
			innerTask.cancel(true);
		}
		super.finish();
	}

	protected void onFlushListView() {
		if (listData != null)
			adapter.setListData(listData);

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

		// A combined list shorter than PageSize means nothing more to fetch; with PageSize 20 and
		// 13 rows, footer loading is turned off.
		if (listData.size() < listFlusher.PageSize)
			listView.disableFooterLoad();

		adapter.notifyDataSetChanged();

		setListViewSelection();
	}

	protected void onFlushListViewFail() {
		switch (FlushFlag) {
		case FlushFullList:
		// Full and footer loads fall through, so they also end the pull-header refresh.
		case FooterAddList:
			listView.onFooterLoadComplete();
		case HeaderAddList:
			listView.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	private void setListViewSelection() {
		int x = 0;
		int y = 0;
		// Footer loads keep the scroll offset recorded by the list view; any other load, or an
		// offset of -1, goes back to the top.
		if (this.FlushFlag == ListFlushType.FooterAddList && listView.scrolledX != -1 && listView.scrolledY != -1) {
			x = listView.scrolledX;
			y = listView.scrolledY;
		}
		listView.scrollTo(x, y);
	}

	public void setNeedAuthorize(boolean needAuthorize) {
		this.needAuthorize = needAuthorize;
	}

	public void setRequestId(String sid) {
		listFlusher.setReqId(sid);
	}

	public void disDefaultListener() {
		needDefaultListener = false;
	}
}
