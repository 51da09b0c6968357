/*
 * Supplies a pull-to-refresh list view for a list handler; pulling down starts a header flush, and
 * footer loading can be switched on or off.
 */
package com.zaltador.square2.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.R;
import com.zaltador.square2.components.PullToRefreshListView;
import com.zaltador.square2.components.PullToRefreshListView.OnRefreshListener;

import java.io.Serializable;

public class PullListviewFlushHandler<T extends Serializable> extends
		BaseListViewHandler<PullToRefreshListView, T> {
	public PullListviewFlushHandler(Context ct, CustomBaseAdapter<T> adapter) {
		super(ct, adapter);
	}

	@Override
	public PullToRefreshListView getView() {

		// Inflated once and bound to the adapter; later calls return the same view.
		if (listView == null) {
			View content = LayoutInflater.from(ctx)
					.inflate(R.layout.square_custom_pull_list, null);
			listView = (PullToRefreshListView) content
					.findViewById(R.id.pullToRefreshListView1);
			listView.setAdapter(adapter);
		}
		return listView;
	}

	@Override
	public void setExtraListener() {
		// Uses listView, so getView must have run first.
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				viewFlush.onFlushListView(ListFlushType.HeaderAddList);
			}
		});
	}

	public void setFooterload(boolean need) {
		if (need) {
			listView.enableFooterLoad();
		} else {
			listView.disableFooterLoad();
		}
	}
}
