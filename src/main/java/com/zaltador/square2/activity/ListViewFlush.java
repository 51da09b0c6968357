/*
 * Drives a list view's refresh cycle. onFlushListView runs a background task that asks the
 * ListDataFlush for the new list, then signals the main thread with App.FlushViewReady to push the
 * data into the adapter. With the one-argument constructor, an inner handler turns that message
 * into onFlushListViewSucc and failures into onFlushListViewFail. init must run before any flush:
 * it binds the view, adapter and flusher and gives the flusher this object's handler. Subclasses
 * supply hooks run before and after a flush, an optional custom task, and paging parameters for
 * footer loads.
 */
package com.zaltador.square2.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.login.Authorize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class ListViewFlush<T extends ListView, R extends Serializable> {
	/**
	 * Type of the latest flush; both the background task and the result callbacks read it.
	 */
	protected ListFlushType FlushFlag = ListFlushType.FlushFullList;
	protected Handler handler;
	protected Context ctx;

	protected List<R> listData = new ArrayList<R>(0);

	protected T listView = null;
	protected CustomBaseAdapter<R> adapter = null;
	protected ListDataFlush<R> listFlusher;
	private BaseAsyncTask<ListFlushType, String> flushTask;
	protected boolean needAuthorize = false;

	public ListViewFlush(Context ct) {
		ctx = ct;
		handler = new InnerHandler(ct);
	}

	public ListViewFlush(Context ct, Handler handler) {
		this.ctx = ct;
		this.handler = handler;
	}

	public void init(T listView, CustomBaseAdapter<R> adapter,
			ListDataFlush<R> flusher) {
		listView.setAdapter(adapter);

		this.adapter = adapter;
		this.listView = listView;
		this.listFlusher = flusher;
		// Shares the adapter's list so the flusher sees the rows already shown; if the adapter has
		// none, the empty list stays.
		if (adapter.getListData() != null) {
			listData = adapter.getListData();
		}
		flusher.resetHandler(handler);
	}

	public void onFlushListView(ListFlushType flushType) {

		FlushFlag = flushType;

		prepareAction(FlushFlag);

		// A subclass may return null here, and the default FlushTask is then used.
		flushTask = getExecutor(flushType);
		if (flushTask == null) {
			flushTask = new FlushTask(ctx, handler);
		}
		flushTask.execute(FlushFlag);
	}

	public void stopFlushAction() {
		// Only the latest task is tracked, so only that one is cancelled.
		if (flushTask != null && !flushTask.isCancelled()) {
			flushTask.cancel(true);
		}
	}

	/*
	 * set data and inValidate
	 */
	public void onFlushListViewSucc() {
		if (listData != null) {
			adapter.setListData(listData);
		}
		// completeAction runs before the adapter is told of the change.
		completeAction(FlushFlag);
		// Footer loads only append, so the list keeps its scroll position. Other flushes scroll back
		// to the top.
		adapter.notifyDataSetChanged();
		if (FlushFlag != ListFlushType.FooterAddList) {
			restoreListview();
		}
	}

	protected void restoreListview() {
		listView.scrollTo(0, 0);
	}

	public void onFlushListViewFail() {
		completeAction(FlushFlag);
	}

	public List<R> getListData() {
		return listData;
	}

	public void setNeedAuthorize(boolean needLogin) {
		this.needAuthorize = needLogin;
	}

	public void updateListFlusher(ListDataFlush<R> newFlusher) {
		listFlusher = newFlusher;
	}

	/*
	 * Call back
	 */
	protected abstract void completeAction(ListFlushType flushFlag);

	protected abstract void prepareAction(ListFlushType flushFlag);

	protected abstract BaseAsyncTask<ListFlushType, String> getExecutor(ListFlushType type);

	protected abstract void setFooterAddParams();

	private class InnerHandler extends BaseHandler {
		public InnerHandler(Context context) {
			super(context);
		}

		@Override
		public void failMsgCallback() {
			onFlushListViewFail();
		}

		@Override
		public void handleSelfMsg(Message message) {
			switch (message.what) {
			case App.FlushViewReady:
				onFlushListViewSucc();
				break;
			}
		}
	}

	public class FlushTask extends BaseAsyncTask<ListFlushType, String> {

		public FlushTask(Context ctx, Handler handler) {
			super(ctx, handler);
		}

		@Override
		protected Integer doInBackground(ListFlushType... params) {

			// Footer paging parameters are set on the background thread, just before the request
			// that uses them.
			if (FlushFlag == ListFlushType.FooterAddList) {
				setFooterAddParams();
			}

			// When authorization is needed, a session id is fetched and passed to the flusher as
			// its request id.
			if (needAuthorize) {
				Authorize auth = new Authorize(ctx, handler);
				String sid = auth.getSessionIdIfOutdate();
				listFlusher.setReqId(sid);
			}
			listData = listFlusher.handleDataChange(FlushFlag, listData);
			// The ready message goes out only for a non-empty list; for null or empty data
			// onFlushListViewSucc does not run for this flush.
			if (listData != null && listData.size() > 0) {
				handler.sendEmptyMessage(App.FlushViewReady);
			}

			return SUCC;
		}
	}
}
