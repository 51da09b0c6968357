/*
 * Hosts the app's main tab screen and starts the Square tab. onCreate builds the tabs, registers a
 * receiver for exit, login and logout commands, schedules a delayed location-upload broadcast,
 * starts SquareService and runs an update check. onDestroy undoes that work: it cancels the
 * pending broadcast, unregisters the receiver and stops the service. The App.ResultAppExit and
 * App.Result_Logout result codes tell the caller why the screen closed.
 */
package com.zaltador.square2.activity.main;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.discover.DiscoverActivity;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.service.NotifyService;
import com.zaltador.square2.service.SquareService;
import com.zaltador.square2.update.CheckUpdate;
import com.zaltador.square2.update.umeng.UmengUpdateServ;
import com.zaltador.square2.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

public class MainTabActivity extends TabActivity {
	public final String TAG = "MainTabActivity";
	private Context ctx;
	private int tabHomeIndex;
	private TabHost tabHost = null;
	private CommandReceiver receiver;
	private Handler handler = null;
	private DelayRunnable delayRun = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first back press closes the screen, with the exit result. Held-back repeats and
		// every other key return false, so the event is left unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 点击返回
			App.debugLog("MainTabActivity--->onKeyDown", "keyCode:"+keyCode);
			finish(App.ResultAppExit);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_main_tab_view);
		handler = new Handler();
		// ctx must be set before PointsToast, which reads preferences through it.
		this.ctx = getApplicationContext();
		UmengUpdateServ.setUmengUpdate(this);
		PointsToast();
		{
			MainTabViewCreator tabCreator = new MainTabViewCreator(this);
			tabCreator.initTabViews();
			// The index is looked up by the tab's title text; it is -1 if no tab has that title.
			tabHomeIndex = tabCreator
					.getTabIndexByStringId(R.string.square_tab_square);
			tabHost = getTabHost();
			tabHost.setCurrentTab(tabHomeIndex);
		}
		// The handler created above must exist before delayToUpdateLocation posts to it.
		registerCommandReceiver();
		delayToUpdateLocation();
		Intent soreviceIntent=new Intent(this.ctx, SquareService.class);
		ctx.startService(soreviceIntent);
		CheckUpdate checkUpdate=new CheckUpdate(this);
		checkUpdate.checkAppUpdate();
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
		// The pending upload broadcast is removed so it cannot fire after the screen is gone. The
		// receiver and service from onCreate are released before super.onDestroy.
		if (delayRun != null) {
			handler.removeCallbacks(delayRun);
			delayRun = null;
		}
		handler=null;
		unregisterReceiver(receiver);
		ctx.stopService(new Intent(ctx, SquareService.class));
		super.onDestroy();
		App.debugLog(TAG, "onDestroy");
	}

	protected void delayToUpdateLocation() {
		delayRun = new DelayRunnable(ctx);
		// The location-upload broadcast goes out 10000 ms, that is 10 seconds, after onCreate.
		handler.postDelayed(delayRun, 10000L);
	}

	protected void finish(int result) {
		setResult(result);
		this.finish();
	}

	/**
	 * Shows a count badge on the tab at index. A count above zero is shown as text; zero or a
	 * negative count hides the badge with INVISIBLE, so it keeps its layout space. Tabs whose view
	 * has no img_count are left alone.
	 */
	protected void setCountText(int index, int count) {
		TextView tv = (TextView) tabHost.getTabWidget().getChildTabViewAt(index)
				.findViewById(R.id.img_count);
		if (tv != null) {
			if (count > 0) {
				tv.setText(String.valueOf(count));
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void registerCommandReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("square.intent.action.AppExit");
		filter.addAction("square.intent.action.AfterLogin");
		filter.addAction("square.intent.action.Logout");
		receiver = new CommandReceiver();
		this.registerReceiver(receiver, filter);
	}

	/**
	 * Handles the three actions registered in registerCommandReceiver. AppExit closes with the
	 * exit result. AfterLogin switches back to the Square tab.
	 */
	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			App.debugLog(TAG, "CommandReceiver:" + action);
			if (action.equals("square.intent.action.AppExit")) {
				finish(App.ResultAppExit);
			} else if (action.equals("square.intent.action.AfterLogin")) {
				tabHost.setCurrentTab(tabHomeIndex);
			} else if (action.equals("square.intent.action.Logout")) {
				// 注销
				NotifyService.getInstance(ctx).cancle();
				ctx.stopService(new Intent(MainTabActivity.this.ctx,
						SquareService.class));
				Intent homeIntent = new Intent();
				homeIntent.setClass(ctx, DiscoverActivity.class);
				homeIntent.setAction("square.intent.action.Logout");
				startActivity(homeIntent);
				finish(App.Result_Logout);
			}
		}
	}
	/**
	 * Shows the points toast at most once per calendar day for each user. The last shown date is
	 * kept in the "notes" preferences under the user id. For example, if the stored date is
	 * yesterday's, today's date is written and the toast shows; a second launch the same day finds
	 * them equal and stays silent. An empty user id skips the check.
	 */
	private void PointsToast(){
		String userId=SharePrefHelper.getInstance(ctx).readData("userId", "");
		if(!userId.equals("")){
			SharePrefHelper sph=SharePrefHelper.getInstance(ctx, "notes");
			String lastData=sph.readData(userId,"");
			String nowData=CommonUtil.CalendarDate();
			if(!lastData.equals(nowData)){
				sph.writeData(userId, nowData);
				CommonUtil.showToast(ctx, "每天来8684广场，获得5个积分奖励。");
			}
		}
	}
}
