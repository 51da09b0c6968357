/*
 * Ask-me tab list: it attaches AskMeListFlush and AskMeAdapter to the shared base view and runs
 * each flush as a MessageFlushTask.
 */
package com.zaltador.square2.activity.message.view;

import android.app.Activity;
import android.view.View;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.message.MessageFlushTask;
import com.zaltador.square2.activity.message.adapter.AskMeAdapter;
import com.zaltador.square2.activity.message.flusher.AskMeListFlush;
import com.zaltador.square2.vo.askview.DetailInfo;

public class AskMeListview extends AbsMsgListview<DetailInfo> {
	private Activity parentActivity;
	
    public AskMeListview(Activity activity) {
    	super(activity.getApplicationContext());
    	parentActivity = activity;
	}
    
    @Override
	public void init() {
    	// Does nothing until getView has created listView; the flusher and the adapter both post
    	// to the base class's InnerHandler.
    	if (listView != null) {
    		listFlusher = new AskMeListFlush(ctx, handler);
    		// The adapter gets the activity, while the flusher gets the application context held
    		// by the base class.
    		adapter = new AskMeAdapter(parentActivity, handler);
    		init(listView, adapter, listFlusher);
    		startFlush(parentActivity);
    	}
	}

	@Override
	protected void onListItemClick(View view, int position) {
	}

	@Override
	protected void setFooterAddParams() {
	}

	@Override
	protected BaseAsyncTask<ListFlushType, String> getExecutor(
			ListFlushType flushType) {
		// A new task is built for every flush and given the list data held at that moment.
		MessageFlushTask flushTask = new MessageFlushTask(ctx, handler);
		flushTask.init(listFlusher, listData);
		return flushTask;
	}

}
