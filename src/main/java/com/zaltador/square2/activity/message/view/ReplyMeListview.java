/*
 * Reply-me tab list: it attaches ReplyMeListFlush and ReplyMeAdapter to the shared base view and
 * runs each flush as a MessageFlushTask.
 */
package com.zaltador.square2.activity.message.view;

import android.app.Activity;
import android.view.View;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.message.MessageFlushTask;
import com.zaltador.square2.activity.message.adapter.ReplyMeAdapter;
import com.zaltador.square2.activity.message.flusher.ReplyMeListFlush;
import com.zaltador.square2.vo.askview.DetailInfo;

public class ReplyMeListview extends AbsMsgListview<DetailInfo> {
	private Activity parentActivity;
	
    public ReplyMeListview(Activity activity) {
    	super(activity.getApplicationContext());
    	parentActivity = activity;
	}
    
    @Override
	public void init() {
    	// Skipped until getView has created listView; as in the ask-me tab, the adapter gets both
    	// the activity and the handler.
    	if (listView != null) {
    		listFlusher = new ReplyMeListFlush(ctx, handler);
    		adapter = new ReplyMeAdapter(parentActivity, handler);
    		init(listView, adapter, listFlusher);
    		startFlush(parentActivity);
    	}
	}

	@Override
	void onListItemClick(View view, int position) {
		
	}

	@Override
	protected void setFooterAddParams() {
		
	}

	@Override
	protected BaseAsyncTask<ListFlushType, String> getExecutor(
			ListFlushType flushType) {
		MessageFlushTask flushTask = new MessageFlushTask(ctx, handler);
		flushTask.init(listFlusher, listData);
		// The ask-me and thank-me tabs do not make this call; this tab turns on the task's
		// need-check option.
		flushTask.setNeedCheck(true);
		return flushTask;
	}

}
