/*
 * Shows a gallery of groups, a list of hot tags and a square summary bar, each filled by its own
 * task that reports back through an inner handler. Logged-in users load at once, and so do guests
 * with a stored located area. Other guests first register a locate receiver and run a locate
 * action, storing any area it finds. Guests get a login and sign-up bar and tasks without cache;
 * logged-in users get a refresh button that reruns the tasks bypassing the cache. Group and tag
 * taps open for a result, so a guest returned with Result_NotLogin is sent to login.
 */
package com.zaltador.square2.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.login.LoginActivity;
import com.zaltador.square2.activity.login.SignInActivity;
import com.zaltador.square2.activity.main.MainTabActivity;
import com.zaltador.square2.activity.post.group.GetGroupListTask;
import com.zaltador.square2.activity.relateTagList.RelateTagActivity;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.service.locate.LocateReceiver;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.SquareInfo;
import com.zaltador.square2.vo.group.GroupInfo;
import com.zaltador.square2.vo.tag.TagInfo;

import java.util.Date;

public class DiscoverActivity extends BaseActivity implements View.OnClickListener {

	private GetSquareInfoTask getInfoTask;
	private LocateReceiver receiver;
	private InitByLocateAction initAction;
	private Gallery gallery;
	private GroupGalleryAdapter galleryAdapter;
	private HitTopListAdapter listAdapter;
	private Innerhandler handler;
	private GetHitTopTagTask hitTagsTask;
	private GetGroupListTask groupTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built before any task starts, since every task reports to it.
		handler = new Innerhandler(ctx);
		if (App.Config.IsLogined) {
			setActivityData(false);
		} else {
			handleForNotLogin();
		}
	}

	@Override
	protected void onDestroy() {

		// Receiver and locate action exist only when the locate flow was started.
		if (receiver != null) {
			receiver.onUnRegister();
		}
		if (initAction != null) {
			initAction.terminate();
		}
		super.onDestroy();
	}

	private void handleForNotLogin() {

		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		String usrAreaId = pref.readData("locate_area_id", null);
		String usrAreaName = pref.readData("locate_area_name", null);

		// Both the area id and the area name must be non-empty to skip locating.
		if (usrAreaName != null && usrAreaName.length() > 0 && usrAreaId != null
				&& usrAreaId.length() > 0) {
			setActivityData(false);
		} else {
			reqLocateServ();
		}
	}

	private void reqLocateServ() {

		receiver = new LocateReceiver(this);
		receiver.onRegister();
		
		initAction = new InitByLocateAction(this);
		// The screen loads even when locating fails; if nothing was ever stored, the tag task then
		// gets an empty area id.
		initAction.beginFirstInit(new InitByLocateAction.OnCompleteListener() {

			@Override
			public void onComplete(int id, String name) {
				// -1 means locating failed
				if (id != InitByLocateAction.INDVATE_ID) {
					SharePrefHelper pref = SharePrefHelper
							.getInstance(ctx);
					pref.writeData("locate_area_id",
							String.valueOf(id));
					pref.writeData("locate_area_name", name);
					pref.writeData("locate_time", Long.valueOf(new Date()
							.getTime()));
				}
				setActivityData(false);
			}
		});
	}

	private void setActivityData(boolean needFlash) {
		startGroupTask(needFlash);
		startHitTagsTask(needFlash);
		startSqaureInfoTask();
	}

	private void startSqaureInfoTask() {
		// Cancels the previous task so that a refresh does not leave two running.
		if (getInfoTask != null) {
			getInfoTask.cancel(true);
		}
		getInfoTask = new GetSquareInfoTask(ctx, handler);
		getInfoTask.execute();
	}

	private void startGroupTask(boolean needFlash) {
		if (groupTask != null) {
			groupTask.cancel(true);
		}
		groupTask = new GetGroupListTask(this, handler, galleryAdapter);
		if (!App.Config.IsLogined) {
			groupTask.disableCache();
		}
		groupTask.setRequsetFlash(needFlash);
		groupTask.execute("1");
	}

	private void startHitTagsTask(boolean needFlash) {
		if (hitTagsTask != null) {
			hitTagsTask.cancel(true);
		}
		hitTagsTask = new GetHitTopTagTask(this, handler, listAdapter);
		if (!App.Config.IsLogined) {
			hitTagsTask.disableCache();
		}
		hitTagsTask.setRequsetFlash(needFlash);

		// Read when the task starts, so it picks up an area the locate step has just written.
		String areaId = SharePrefHelper.getInstance(ctx).readData("locate_area_id", "");
		hitTagsTask.execute(areaId);

	}

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_discover_view;
	}

	@Override
	protected void initBaseView() {

		if (App.Config.IsLogined) {
			setTitlBarTitle("发现");
			setTitlBarRightBtn(R.drawable.square_title_bar_btn_reflash, this);
		} else {
			setTitlBarTitle("示例生活广场");
			// The same view stub is inflated later by activeOnLineStateBar, but only for logged-in
			// users, so each session inflates it at most once.
			ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
			viewStub.setLayoutResource(R.layout.square_discover_buttom_bar);
			viewStub.inflate();

			Button btnLogin = (Button) findViewById(R.id.btn_login);
			btnLogin.setOnClickListener(this);

			Button btnSignIn = (Button) findViewById(R.id.btn_signin);
			btnSignIn.setOnClickListener(this);
		}

		initGroupGallery();
		initTagListView();
	}

	private void initGroupGallery() {
		galleryAdapter = new GroupGalleryAdapter(ctx);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Context context = view.getContext();
				Uri uri = getGroupUri((GroupInfo) galleryAdapter.getItem(position));

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());

				startActivityForResult(intent, App.Request_Tourist);
			}

			private Uri getGroupUri(GroupInfo info) {
				String id = info.getId();
				String schema = String.format("%s/?%s=", "square2://group_detail", "id");
				return Uri.parse(schema + id);
			}
		});
		View emptyView = findViewById(R.id.gallery_no_data);
		gallery.setEmptyView(emptyView);
	}

	private void initTagListView() {
		listAdapter = new HitTopListAdapter();
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TagInfo tagItem = (TagInfo) listAdapter.getItem(position);
				Intent i = new Intent();
				i.setClass(ctx, RelateTagActivity.class);
				i.putExtra("extra", tagItem);
				startActivityForResult(i, App.Request_Tourist);
			}
		});

		View emptyView = findViewById(R.id.listview_no_data);
		listView.setEmptyView(emptyView);
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			goNextActivity(LoginActivity.class);
			break;

		case R.id.btn_signin:
			goNextActivity(SignInActivity.class);
			break;
		case R.id.btn_top_right:
			// The refresh button forces the group and tag tasks past the cache.
			setActivityData(true);
			break;
		}
	}

	private void goNextActivity(Class<?> cls) {
		Intent i = new Intent();
		i.setClass(this, cls);
		startActivityForResult(i, App.Request_Login);
	}

	// ---------------------------------------------------------------------
	// callback after activity result
	// ---------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == App.Request_Login) {
			if (resultCode == App.Result_Login_Succ
					|| resultCode == App.Result_Signup_Succ || App.Config.IsLogined) {
				// Result 8 or 11, or a login stored on the way, means the user is now logged in. This
				// screen closes and the main tabs open.
				App.Config.IsLogined = true;
				finish();
				startNextActivity(MainTabActivity.class);
			}
		} else if (requestCode == App.Request_Tourist) {
			// A tourist page that returns Result_NotLogin leads the guest to the login screen.
			if (resultCode == App.Result_NotLogin) {
				goNextActivity(LoginActivity.class);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// ---------------------------------------------------------------------
	// inner class
	// ---------------------------------------------------------------------

	private class Innerhandler extends BaseHandler {
		public Innerhandler(Context ct) {
			super(ct);
		}

		@Override
		public void handleSelfMsg(Message msg) {
			switch (msg.what) {
			case App.GetGroupInfoSucc:
				// Message 820 selects gallery item 2, or the last one when there are fewer.
				gallery.setSelection(Math.min(2, galleryAdapter.getCount() - 1));
				break;
			case App.GetSquareInfoSucc:
				if (msg.obj != null) {
					SquareInfo info = (SquareInfo) msg.obj;
					// Logged-in users get the online-state bar; guests get the member-count
					// summary.
					if (App.Config.IsLogined) {
						activeOnLineStateBar(info);
					} else {
						activeSummaryUserBar(info);
					}
				}
				break;
			}
		}

		@Override
		public void failMsgCallback() {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasHandled = false;

		// Only the first back press of a logged-in user is consumed, by broadcasting the app-exit
		// action; every other key goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (App.Config.IsLogined) {
				Intent i = new Intent("square.intent.action.AppExit");
				sendBroadcast(i);
				hasHandled = true;
			}
		}
		if (!hasHandled) {
			hasHandled = super.onKeyDown(keyCode, event);
		}
		return hasHandled;
	}

	private void activeOnLineStateBar(SquareInfo info) {

		TextView label = (TextView) findViewById(R.id.tv_label);
		// The stub is inflated on the first call; later calls find the label already present.
		if (label == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
			viewStub.setLayoutResource(R.layout.square_online_state);
			viewStub.inflate();
			label = (TextView) findViewById(R.id.tv_label);
		}
		// The layout text holds an "N" placeholder. It is kept on the label, so each refresh fills
		// in the new count.
		if (label.getTag() == null) {
			label.setTag(label.getText().toString());
		}
		// Every capital "N" in the saved text is replaced. For example, a saved "N new" with a
		// reply count of "15" gives "15 new".
		String text = ((String) label.getTag()).replace("N", info.getTodayReply());
		label.setText(text);

	}

	private void activeSummaryUserBar(SquareInfo info) {

		if (info != null) {
			findViewById(R.id.layout_summary_info).setVisibility(View.VISIBLE);
			TextView summaryText = (TextView) findViewById(R.id.tv_summary_users);
			// The member count is formatted by CommonUtil, then the "人" unit is appended.
			String numText = CommonUtil.formatNumberString(info.getAllMembers());
			summaryText.setText(numText + "人");
		}
	}

}
