/*
 * Routes flush results to a given ListViewFlush: a ready message with a non-null payload triggers
 * its success step, and any failure triggers its failure step.
 */
package com.zaltador.square2.activity.message.view;

import android.content.Context;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.ListViewFlush;
import com.zaltador.square2.components.PullToRefreshListView;

import java.io.Serializable;

public class FlushHandler<T extends Serializable> extends BaseHandler {
	private ListViewFlush<PullToRefreshListView,T> viewFlush;
	
	public FlushHandler(Context ct, ListViewFlush<PullToRefreshListView,T> viewFlush) {
		super(ct);
		this.viewFlush = viewFlush;
	}
	
	@Override
	public void handleSelfMsg(Message msg) {
		switch (msg.what) {
		case App.FlushViewReady:
			if (msg.obj != null) {
				// The payload is only checked for null, not stored; unlike AbsMsgListview's
				// handler, this one does not replace listData.
				viewFlush.onFlushListViewSucc();
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void failMsgCallback() {
		viewFlush.onFlushListViewFail();
	}
}
