/*
 * Shows four message lists (ask, reply, thanks, private) as ViewPager pages, with a
 * TabPageIndicator that shows each tab's unread count. Each launch or new intent can carry a
 * NewsCount extra and an action; the extra sets the badges, and the action picks the page. When
 * the shown list finishes a non-footer refresh, its count is cleared, its notification is
 * cancelled, the total is reduced, and the new NewsCount is broadcast as MessageSummary. A
 * BackHomeReceiver closes the screen on a BackHome broadcast, which the home button sends.
 */
package com.zaltador.square2.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.main.BackHomeReceiver;
import com.zaltador.square2.activity.message.view.AbsMsgListview;
import com.zaltador.square2.activity.message.view.AskMeListview;
import com.zaltador.square2.activity.message.view.PrivateMeListview;
import com.zaltador.square2.activity.message.view.ReplyMeListview;
import com.zaltador.square2.activity.message.view.ThanksMeListview;
import com.zaltador.square2.components.pageIndicator.TabPageIndicator;
import com.zaltador.square2.service.NewsNotificationServ;
import com.zaltador.square2.vo.NewsCount;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MessageActivity extends BaseActivity implements
		AbsMsgListview.UpdateListener, android.view.View.OnClickListener {
	public static final String TAG = "MessageActivity";
	private ViewPageAdapter adapter;
	private ViewPager viewPager;
	private TabPageIndicator pageIndicator;
	private AskMeListview askMeList;
	private ReplyMeListview replyMeList;
	private ThanksMeListview thanksMeList;
	private PrivateMeListview privateMeList;
	
	private BackHomeReceiver homeReceiver=null;
	private NewsCount newsCount=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// initViewPager must come first, because initTabViews uses adapter and pageIndicator and
		// onReceive uses them all.
		initViewPager();
		initTabViews();
		initReceiver();
		onReceive(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {	
		// Each intent is processed once, so coming back from another screen keeps the tab shown.
		setIntent(intent);
		super.onNewIntent(intent);
		onReceive(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in initReceiver.
		homeReceiver.onUnRegister();
		super.onDestroy();
	}

	protected void onReceive(Intent intent){	
		// An intent without the extra keeps the NewsCount from an earlier intent.
		Serializable obj = intent.getSerializableExtra("extra");
		if(obj!=null){
			newsCount=(NewsCount)obj;
			// A NewsCount extra refreshes all four badges before the page is chosen. Tabs with
			// news load their first page from the server, not from the cache.
			setNewsCount(newsCount);
			ArrayList<Integer> counts = pageIndicator.getCountList();
			for (int i = 0; i < counts.size(); i++) {
				if (counts.get(i) > 0)
					adapter.getTabView(i).setRefalshInit(true);
			}
		}
		String action = intent.getAction();
		App.debugLog(TAG, "intent action--->"+action);
		if ("square.intent.action.NotifyAskMeMsg".equals(action)){
			setViewPageIndex(TabNames.AskMeString);
		}else if ("square.intent.action.NotifyReplyMeMsg".equals(action)){
			setViewPageIndex(TabNames.ReplyMeString);
		}else if ("square.intent.action.NotifyThankMeMsg".equals(action)){
			setViewPageIndex(TabNames.ThanksMeString);
		}else if ("square.intent.action.NotifyPrivateMsg".equals(action)){
			setViewPageIndex(TabNames.PrivateMeString);
		}else if("square.intent.action.MessageReflash".equals(action)){
			//如果有最新的求助回复，显示求助回复列表
			if(newsCount==null || newsCount.getAskMeCount()<=0){
				viewPager.setCurrentItem(0);
			}else{
				setViewPageIndex(TabNames.AskMeString);
			}
		}
	}
	private void setViewPageIndex(String tabName){
		// tabName must be one of the four TabNames keys; any other name returns null and cannot be
		// unboxed to an int.
		int index=TabNames.namesMap.get(tabName);
		adapter.getTabView(index).setRefalshInit(true);
		viewPager.setCurrentItem(index);
	}

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_message_view;
	}
	@Override
	protected void initBaseView() {
		setTitlBarTitle("消息");
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
		setTitlBarRightBtn(R.drawable.square_title_bar_btn_home,this);
		askMeList = new AskMeListview(this);
		askMeList.setUpdateListener(this);
		replyMeList = new ReplyMeListview(this);
		replyMeList.setUpdateListener(this);
		thanksMeList = new ThanksMeListview(this);
		thanksMeList.setUpdateListener(this);
		privateMeList = new PrivateMeListview(this);
		privateMeList.setUpdateListener(this);
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_right:
			// There is no break, so after broadcasting BackHome this also falls through to
			// finish().
			sendBroadcast(new Intent("square.intent.action.BackHome"));
		case R.id.btn_top_left:
			finish();
			break;
		}
	}
	
	@Override
	public void onUpdateComplete(AbsMsgListview absView,
			ListFlushType flushType) {
		
		if(newsCount!=null){
			// Footer loads only page older items, and a tab not shown is not read yet, so their
			// pending counts stay.
			if(flushType==ListFlushType.FooterAddList
					|| absView != adapter.getTabView(viewPager.getCurrentItem())){
				return;
			}
			//刷新成功后，消除通知提示
			if(absView instanceof AskMeListview){
				// Example: with 3 pending ask replies, the count becomes 0, the ask notification
				// is cancelled, and the summary is reduced by 3.
				int count=newsCount.getAskMeCount();
				newsCount.setAskMeCount(0);
				congfigNotification(R.string.square_askme_notify_title, count);
			}else if(absView instanceof ReplyMeListview){
				int count=newsCount.getReplyMeCount();
				newsCount.setReplyMeCount(0);
				congfigNotification(R.string.square_replyme_notify_title, count);
			}else if(absView instanceof ThanksMeListview){
				int count=newsCount.getThanksMeCount();
				newsCount.setThanksMeCount(0);
				congfigNotification(R.string.square_thankme_notify_title, count);
			}else if(absView instanceof PrivateMeListview){
				int count=newsCount.getPrivateMsgCount();
				newsCount.setPrivateMsgCount(0);
				congfigNotification(R.string.square_private_notify_title, count);
			}
		}
	}

	private void initViewPager() {
		adapter = new ViewPageAdapter();
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Skip a tab the pager has not set up yet: its first load, from the server when it
				// has news, is still to come.
				if (!adapter.getTabView(position).isInitialized())
					return;// 判断View是否初始化完成
				ArrayList<Integer> list = pageIndicator.getCountList();
				if (list == null || position >= list.size()) {
					return;
				}
				int count = list.get(position);
				if (count > 0) {
					AbsMsgListview view = adapter.getTabView(position);
					if (view != null) {
						view.onFlushListView(ListFlushType.HeaderAddList);
					}
				}
			}

		});
	}

	private void initTabViews() {
		// The order of the names must match both the list views added below and the indices 0 to 3
		// in TabNames.namesMap.
		String[] names = { TabNames.AskMeString, TabNames.ReplyMeString,
				TabNames.ThanksMeString, TabNames.PrivateMeString };
		ArrayList<AbsMsgListview> tabViews = new ArrayList<AbsMsgListview>(
				names.length);
		tabViews.add(askMeList);
		tabViews.add(replyMeList);
		tabViews.add(thanksMeList);
		tabViews.add(privateMeList);
		adapter.setTabViews(names, tabViews);
		pageIndicator.notifyDataSetChanged();
	}
	/**
	 * Cancels the notification whose id is the title resource. It then reduces the total by
	 * reduceNum, broadcasts the new counts and redraws the badges.
	 */
	private void congfigNotification(int id ,int reduceNum){
		NewsNotificationServ newsNoti=NewsNotificationServ.getInstance(ctx);
		newsNoti.cancle(id);
		newsCount.reduceSummary(reduceNum);
		updateNewsCount(newsCount);
		setNewsCount(newsCount);		
	}
	private void updateNewsCount(NewsCount nc){
		Intent intent=new Intent("square.intent.action.MessageSummary");
		intent.putExtra("extra", nc);
		sendBroadcast(intent);
	}
	/**
	 * Writes each type's count into the indicator's list at that tab's index. Indices past the
	 * list's size are skipped, so an empty list takes no counts.
	 */
	private void setNewsCount(NewsCount nc) {
		ArrayList<Integer> list = pageIndicator.getCountList();
		int size = list.size();
		int num;
		int index=0;
		num = nc.getAskMeCount();
		index=TabNames.namesMap.get(TabNames.AskMeString);
		if(index<size){
			list.set(index, num);
		}
		num = nc.getReplyMeCount();
		index=TabNames.namesMap.get(TabNames.ReplyMeString);
		if(index<size){
			list.set(index, num);
		}
		num = nc.getThanksMeCount();
		index=TabNames.namesMap.get(TabNames.ThanksMeString);
		if(index<size){
			list.set(index, num);
		}
		num = nc.getPrivateMsgCount();
		index=TabNames.namesMap.get(TabNames.PrivateMeString);
		if(index<size){
			list.set(index, num);
		}
		pageIndicator.setCountList(list);
	}
	private void initReceiver(){
		homeReceiver=new BackHomeReceiver(this);
		homeReceiver.onRegister();
	}

	/**
	 * The names are used both as tab titles and as keys for page indices.
	 */
	static class TabNames{
		static String AskMeString = "求助";
		static String ReplyMeString = "回应";
		static String ThanksMeString = "感谢";
		static String PrivateMeString = "私信";
		static HashMap<String,Integer> namesMap=new HashMap<String,Integer>(4);
		static {
			namesMap.put(AskMeString, 0);
			namesMap.put(ReplyMeString, 1);
			namesMap.put(ThanksMeString, 2);
			namesMap.put(PrivateMeString, 3);
		}
	}
}
