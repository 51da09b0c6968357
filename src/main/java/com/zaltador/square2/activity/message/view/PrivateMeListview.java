/*
 * Private message tab list: it attaches PrivateMsgListFlush and PrivateMsgAdapter to the shared
 * base view and runs each flush as a PrivateMsgFlushTask, not the MessageFlushTask that the other
 * tabs use.
 */
package com.zaltador.square2.activity.message.view;

import android.app.Activity;
import android.view.View;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.message.PrivateMsgFlushTask;
import com.zaltador.square2.activity.message.adapter.PrivateMsgAdapter;
import com.zaltador.square2.activity.message.flusher.PrivateMsgListFlush;
import com.zaltador.square2.vo.privatemsg.PrivateListItem;

public class PrivateMeListview extends AbsMsgListview<PrivateListItem> {
	private Activity parentActivity;
	
	public PrivateMeListview(Activity activity) {
		super(activity.getApplicationContext());
		parentActivity = activity;
	}

	@Override
	void onListItemClick(View view, int position) {
		
	}

	@Override
	public void init() {
		// Skipped until getView has created listView.
		if (listView != null) {
			// Unlike the other tabs, the adapter gets the application context and no handler.
			adapter = new PrivateMsgAdapter(ctx);
			listFlusher = new PrivateMsgListFlush(ctx, handler);
    		init(listView, adapter, listFlusher);
    		startFlush(parentActivity);
    	}
	}

	@Override
	protected void setFooterAddParams() {
		
	}

	@Override
	protected BaseAsyncTask<ListFlushType, String> getExecutor(
			ListFlushType flushType) {
		// A new task is built for each flush with the list data held at that moment.
		PrivateMsgFlushTask task = new PrivateMsgFlushTask(ctx, handler);
		task.init(listFlusher, listData);
		return task;
	}

}
