/*
 * Base for the message tab lists: it wraps a pull-to-refresh list, turns a pull, a row click or a
 * footer click into a flush request, and applies the results posted back to its own handler.
 * getView must run first, because it inflates the layout and creates listView; a subclass's init
 * then attaches the adapter and flusher and starts the first load. Each FlushViewReady result
 * replaces listData, refreshes the view and tells the optional UpdateListener which flush type
 * finished.
 */
package com.zaltador.square2.activity.message.view;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.ListViewFlush;
import com.zaltador.square2.components.PullToRefreshListView;
import com.zaltador.square2.utils.CommonUtil;

import java.io.Serializable;
import java.util.List;

public abstract class AbsMsgListview<T extends Serializable> extends ListViewFlush<PullToRefreshListView,T> {
	/**
	 * startFlush reads this once and then resets it, so only the first start can be a header load.
	 */
	protected boolean isRefalshInit = false;//为true时，开启刷新只加载最新数据
	protected PullToRefreshListView listView;
	private View parentView;
	private UpdateListener updateListener;
	
    public View getView() {
    	if (parentView == null) {
    		parentView = LayoutInflater.from(ctx).inflate(com.zaltador.square2.R.layout.square_custom_pull_list_by_empty, null);
    		listView = (PullToRefreshListView) parentView.findViewById(android.R.id.list);
    		setListener();
    	}
        return parentView;
    }
    
    public AbsMsgListview(Context context) {
    	super(context, null);
    	// The superclass gets a null handler and this InnerHandler replaces it, so the flushers
    	// and adapters built later in init receive it.
    	handler = new InnerHandler(context);
	}
    
    public abstract void init();
    
    protected void setListener() {
    	if (listView != null) {
    		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					onFlushListView(ListFlushType.HeaderAddList);
				}
			});
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int len = adapter.getCount();
					// Header rows shift positions: with one header and 10 items, position 11 gives
					// i=10, which equals len and so is the footer row.
					int i = position-listView.getHeaderViewsCount();
					if (i > -1 && i < len) {
						onListItemClick(view, i);
					} else if (i == len) {
						onFootClick(view, len);
					}
				}
    			private void onFootClick(View view, int length) {
    				// With no items, the footer starts a full reload instead of paging on from an
    				// empty list.
    				if (length > 0) {
    					onFlushListView(ListFlushType.FooterAddList);
    				} else {
    					onFlushListView(ListFlushType.FlushFullList);
    				}
    			}
			});
    	}
    }
    
    abstract void onListItemClick(View view, int position);
    
    /**
     * 开启刷新
     */
    protected void startFlush(Activity activity) {
    	ListFlushType type = ListFlushType.FlushFullList;
    	if (isRefalshInit()) {//刷新最新数据
    		type = ListFlushType.HeaderAddList;
    	}
    	onFlushListView(type);
    	setRefalshInit(false);
    }
    
    /**
     * 停止刷新
     */
    public void stopFlush() {
    	stopFlushAction();
    }
    
    @Override
	protected void prepareAction(ListFlushType flushType) {
    	// Only full and footer loads change the list's state before the request; a header load
    	// started by a pull passes through unchanged.
    	switch (FlushFlag) {
		case FlushFullList: 
			listView.onAutoRefresh();
			break;
		case FooterAddList: 
			listView.prepareFooterLaod();
			break;
		default: 
			break;
		}
	}

	@Override
	protected void completeAction(ListFlushType flushType) {
		// Full and header loads both end in the header refresh state; footer loads end at the
		// footer.
		switch (FlushFlag) {
		case FlushFullList:
		case HeaderAddList: 
			listView.onRefreshComplete();
			break;
		case FooterAddList: 
			listView.onFooterLoadComplete();
			break;
		default:
			break;
		}
	}
	
	private class InnerHandler extends BaseHandler {
		
		public InnerHandler(Context ct) {
			super(ct);
		}
		
		@Override
		public void handleSelfMsg(Message msg) {
			switch (msg.what) {
			case App.FlushViewReady:
				if (msg.obj != null) {
					// The posted list replaces listData whole; a null object leaves both the list
					// and the listener untouched.
					listData = (List<T>) msg.obj;
					onFlushListViewSucc();
					if (updateListener != null) {
						updateListener.onUpdateComplete(AbsMsgListview.this, FlushFlag);
					}
				}
				break;
			case App.FlushViewEmpty:
				// The empty view is looked up and attached only on the first empty result.
				if (listView.getEmptyView() == null) {
					View emptyView = parentView.findViewById(android.R.id.empty);
					listView.setEmptyView(emptyView);
				}
				break;
			case App.IgnoreAskSucc:
				// IgnoreAskTask succeeded: show its text and reload the newest page without the row.
				CommonUtil.showToast(ctx, String.valueOf(msg.obj));
				onFlushListView(ListFlushType.HeaderAddList);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void failMsgCallback() {
			onFlushListViewFail();
		}
		
	}
	
	public void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}
	
	/**
	 * Takes effect only if it is set before init runs startFlush.
	 */
	public void setRefalshInit(boolean isRefalshInit) {
		this.isRefalshInit = isRefalshInit;
	}
	
	public boolean isRefalshInit() {
		return isRefalshInit;
	}

	/**
	 * False until init() has given this list its adapter, which happens when the pager first shows
	 * it.
	 */
	public boolean isInitialized() {
		return adapter != null;
	}
	
	/**
	 * Called after each successful load, with the flush type that produced it.
	 */
	public static interface UpdateListener {
		public void onUpdateComplete(AbsMsgListview<?> view, ListFlushType flushType);
	}

}
