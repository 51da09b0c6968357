/*
 * Thank-me tab list: it attaches ThankMeListFlush and ThankMeAdapter to the shared base view and
 * runs each flush as a MessageFlushTask.
 */
package com.zaltador.square2.activity.message.view;

import android.app.Activity;
import android.view.View;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.message.MessageFlushTask;
import com.zaltador.square2.activity.message.adapter.ThankMeAdapter;
import com.zaltador.square2.activity.message.flusher.ThankMeListFlush;
import com.zaltador.square2.vo.askview.DetailInfo;

public class ThanksMeListview extends AbsMsgListview<DetailInfo> {
	private Activity parentActivity;
	
    public ThanksMeListview(Activity activity) {
    	super(activity.getApplicationContext());
    	parentActivity = activity;
	}
    
	@Override
	void onListItemClick(View view, int position) {
		
	}

	@Override
	public void init() {
		// Skipped until getView has created listView; the flusher posts to the base class's
		// InnerHandler.
		if (listView != null) {
    		listFlusher = new ThankMeListFlush(ctx, handler);
    		// The adapter gets the activity but, unlike the ask-me and reply-me adapters, no
    		// handler.
    		adapter = new ThankMeAdapter(parentActivity);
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
		// A new task is built for each flush, holding the list data current at that moment and the
		// default check setting.
		MessageFlushTask flushTask = new MessageFlushTask(ctx, handler);
		flushTask.init(listFlusher, listData);
		return flushTask;
	}

}
