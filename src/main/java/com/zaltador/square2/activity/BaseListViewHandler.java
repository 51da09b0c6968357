/*
 * Connects a ListView, an adapter and a ListViewFlush: prepare or init hands the view, adapter and
 * data flusher to the flush object and installs a click listener that maps a tapped row to an
 * adapter item or to the footer. Item taps go to an optional OnListItemClickListener. Footer taps
 * load the next page, or the full list when empty, unless that listener consumes them.
 */
package com.zaltador.square2.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltador.square2.ListFlushType;

import java.io.Serializable;

public abstract class BaseListViewHandler<R extends ListView, T extends Serializable> {

	protected R listView = null;
	protected ListViewFlush viewFlush;
	protected CustomBaseAdapter<T> adapter = null;
	private OnListItemClickListener itemClickListener = null;

	protected final Context ctx;

	public BaseListViewHandler(Context ct, CustomBaseAdapter<T> adapter) {
		this.ctx = ct;
		this.adapter = adapter;

	}
	
	public void prepare(R listView, ListDataFlush<T> flusher, ListViewFlush viewFlush) {
		this.listView = listView;
		this.viewFlush = viewFlush;
		viewFlush.init(listView, adapter, flusher);
		setListener();
	}

	public void init(R listView, ListDataFlush<T> flusher, ListViewFlush viewFlush) {
		this.listView = listView;
		this.viewFlush = viewFlush;
		// Only an empty adapter gets wired up and loaded in full; when rows are already present,
		// nothing is set up or reloaded.
		if (adapter.getCount() == 0) {
			viewFlush.init(listView, adapter, flusher);
			setListener();
			viewFlush.onFlushListView(ListFlushType.FlushFullList);
		}
	}

	protected void setListener() {
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int len = adapter.getCount();
					// Header rows shift positions; with one header and 10 items, positions 1–10
					// map to items 0–9, and position 11 gives targetPos 10 == len, the footer.
					int targetPos = position - listView.getHeaderViewsCount();
					if (targetPos > -1 && targetPos < len) {

						if (itemClickListener != null)
							itemClickListener.onItemClick(view, adapter.getItem(targetPos));

					} else if (targetPos == len) {
						if (itemClickListener != null) {
							// A true return means the listener handled the footer tap, so the
							// default load is skipped.
							if (!itemClickListener.onFooterClick(view)) {
								onFootClick(view, len);
							}
						} else {
							onFootClick(view, len);
						}
					}
				}

				private void onFootClick(View view, int length) {
					// Appends a page when rows exist; an empty list is loaded from scratch.
					if (length > 0)
						viewFlush.onFlushListView(ListFlushType.FooterAddList);
					else
						viewFlush.onFlushListView(ListFlushType.FlushFullList);
				}
			});

			setExtraListener();
		}
	}

	public abstract R getView();
	
	public abstract void setExtraListener();
	
	public void setItemClickListener(OnListItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnListItemClickListener {

		public boolean onFooterClick(View view);

		public void onItemClick(View view, Object info);
	}

}
