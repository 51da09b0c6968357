/*
 * A screen that lists whom a user follows, or who follows that user, for the user id passed as the
 * "extra" string; the intent action picks which list. onCreate registers a back-home receiver,
 * sets the list type on both the flusher and the adapter, and asks for a full load. Footer loads
 * then step a page number kept as the flusher's start time. Flusher messages reach InnerHandler,
 * which redraws on FlushViewReady and calls onFlushListViewFail from failMsgCallback.
 */
package com.zaltador.square2.activity.userinfo.followinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.BasePullListActivity;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.activity.ListDataFlush;
import com.zaltador.square2.activity.main.BackHomeReceiver;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.follow.FollowInfo;

import java.util.List;

public class FollowInfoActivity extends BasePullListActivity<FollowInfo> implements View.OnClickListener{
	
	private String currentUserId;
	private BackHomeReceiver receiver;
	private FollowListAdapter listAdapter;
	private FollowFlushList flushList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		receiver = new BackHomeReceiver(this);
		receiver.onRegister();
		
		// initByIntent reads flushList and listAdapter, which are assigned only in
		// getListDataFlushor and getAdapter, so both must have run by this point. An unknown
		// action closes the screen.
		if(initByIntent()){
			setNeedAuthorize(false);
			setRequestId(currentUserId);
			flushListView(ListFlushType.FlushFullList);
		}else
			finish();
	}
	
	private boolean initByIntent() {
		
		String action = getIntent().getAction();
		currentUserId = getIntent().getStringExtra("extra");
		if("square.intent.action.FollowList".equals(action)){
			setTitlBarTitle("关注");
			flushList.setType(InfoType.FollowType);
			listAdapter.setType(InfoType.FollowType);
		}else if("square.intent.action.FollowerList".equals(action)){
			setTitlBarTitle("粉丝");
			flushList.setType(InfoType.FollowerTyle);
			listAdapter.setType(InfoType.FollowerTyle);
		}else
			return false;
		
		return true;
	}
	
	@Override
	protected void initBaseView() {
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
		setTitlBarRightBtn(R.drawable.square_title_bar_btn_home, this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_top_right:	
				// The home button also broadcasts BackHome.
				sendBroadcast(new Intent("square.intent.action.BackHome"));
				finish();
				break;
			case R.id.btn_top_left:
				finish();
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Every way out (title buttons, Back, the early finish) unregisters the back-home receiver.
		receiver.onUnRegister();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	@Override
	protected void onListItemClick(DetailInfo itemInfo) {	}

	@Override
	protected BaseHandler getHandler(Context ct) {
		return new InnerHandler(ct);
	}

	@Override
	protected CustomBaseAdapter<FollowInfo> getAdapter() {
		listAdapter = new FollowListAdapter(ctx);
		return listAdapter;
	}

	@Override
	protected ListDataFlush<FollowInfo> getListDataFlushor() {
		// The flusher is given the activity's handler for its ServerException and FlushViewError
		// messages.
		flushList = new FollowFlushList(ctx, handler);
		return flushList;
	}

	@Override
	protected void setFooterAddParams(List<FollowInfo> listData, ListDataFlush<FollowInfo> listFlusher) {
		// The start time holds a page number as decimal text. After a full load it is "0", so the
		// first footer load asks for page 1 and the next for page 2.
		int page = Integer.parseInt(listFlusher.getStartTime()) + 1;
		listFlusher.setStartTime(String.valueOf(page));
	}
	
	private class InnerHandler extends BaseHandler{

		public InnerHandler(Context ct) {
			super(ct);
		}
		
		@Override
		public void handleSelfMsg(Message msg) {
			if(msg.what == App.FlushViewReady)
				onFlushListView();
		}
		@Override
		public void failMsgCallback() { 
			onFlushListViewFail();
		}
	}
}
