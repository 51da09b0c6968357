/*
 * Shows a user's profile: a header with face, name, gender, intro, location and counts, above a
 * paged list of that user's recent items. When the intent carries no user id, neither as an
 * "extra" UserInfo nor as a square2 link, the viewer is treated as the app user. In that case the
 * title bar gets settings and refresh buttons, the header comes from the cached UserDetailInfo or
 * from GetUserInfoTask, and the list loads only after the header supplies the uid. Otherwise back
 * and home buttons, a bottom message button and, for other users, a follow checkbox are shown, and
 * the list loads at once. Background tasks report through InnerHandler, which fills the header,
 * swaps in new list data and ends the footer loading state on failure.
 */
package com.zaltador.square2.activity.userinfo.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.main.BackHomeReceiver;
import com.zaltador.square2.activity.privateMsg.PrivateInfoListActivity;
import com.zaltador.square2.activity.userinfo.EditUserInfoActivity;
import com.zaltador.square2.activity.userinfo.GetUserInfoTask;
import com.zaltador.square2.activity.userinfo.followinfo.CancleFollowTask;
import com.zaltador.square2.activity.userinfo.followinfo.FollowInfoActivity;
import com.zaltador.square2.activity.userinfo.followinfo.FollowTask;
import com.zaltador.square2.activity.userinfo.setting.UserSettingActivity;
import com.zaltador.square2.components.ListviewByPager;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.utils.UserInfoUtil;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.user.UserDetailInfo;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Null means the app user's own profile until setAppUserInfo or GetUserInfoSucc fills it with
	 * their uid.
	 */
	private String currentUserId;

	private boolean isAppUser = false;

	/**
	 * Kept so onDestroy can cancel the latest load; each flushListView call replaces it.
	 */
	private FlushProfileTask fluahProfileTask;

	/**
	 * Records the type of the latest load so setListViewSelection knows whether to keep the scroll
	 * position.
	 */
	private ListFlushType FlushFlag = ListFlushType.FlushFullList;

	private BackHomeReceiver receiver;

	private List<DetailInfo> listData = new ArrayList<DetailInfo>();
	
	private ProfileFlushList flushList = null;

	private ListviewByPager listView = null;
	
	private View headerView = null;

	private RecentInfoListAdapter adapter = null;
	
	private Handler handler;
	
	/**
	 * Built only for another user's profile, once their info arrives; the bottom message button
	 * needs it.
	 */
	private UserInfo userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The handler is created before ProfileFlushList and before any task, since all of them
		// post their results to it.
		handler = new InnerHandler(ctx);
		
		flushList = new ProfileFlushList(ctx, handler);
		
		currentUserId = getUserIdFromIntent();

		// Must run after currentUserId is read, because the title bar and header buttons depend on
		// whose profile this is.
		setBaseUIByUser();

		if (currentUserId == null) {
			isAppUser = true;
			setAppUserInfo();
		} else {
			// Only another user's profile registers the home receiver; the app user's profile is
			// the back-exit point instead.
			receiver = new BackHomeReceiver(this);
			receiver.onRegister();

			onFlushing();
		}
	}

	private void setBaseUIByUser() {
		// headerView must already be inflated by initBaseView, or the findViewById calls on it
		// would throw.
		if (currentUserId == null) {
			setTitlBarLeftBtn(R.drawable.square_title_bar_btn_setting, this);
			setTitlBarRightBtn(R.drawable.square_title_bar_btn_reflash, this);

			headerView.findViewById(R.id.layout_user_info).setOnClickListener(
					this);
		} else {
			setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
			setTitlBarRightBtn(R.drawable.square_title_bar_btn_home, this);

			//底部按钮栏
			setBottomBarView(R.layout.square_userinfo_buttom_bar);
			findViewById(R.id.btn_buttom).setOnClickListener(this);
			headerView.findViewById(R.id.tv_arrow).setVisibility(View.GONE);

			// The default is null, so with no stored id the follow button is shown.
			String appUserId = SharePrefHelper.getInstance(ctx).readData(
					"userId", null);
			// The follow button is hidden when viewing your own profile through an id.
			if (!currentUserId.equals(appUserId)) {
				headerView.findViewById(R.id.btn_follow).setVisibility(View.VISIBLE);
				headerView.findViewById(R.id.btn_follow).setOnClickListener(
						this);
			}
		}
	}

	private String getUserIdFromIntent() {
		UserInfo userinfo = (UserInfo) getIntent().getSerializableExtra(
				"extra");

		if (userinfo != null) {
			return userinfo.getId();
		}

		// Falls back to a deep link when no UserInfo extra was passed.
		return extractIdFromUri();

	}

	private String extractIdFromUri() {
		Uri uri = getIntent().getData();
		Uri PROFILE_URI = Uri.parse("square2://user_detail");

		if (uri != null && PROFILE_URI.getScheme().equals(uri.getScheme())) {
			return uri.getQueryParameter("id");
		}
		
		return null;
	}

	private void setAppUserInfo() {
		UserDetailInfo info = UserInfoUtil.getUserInfoObject(ctx);

		// A cached entry without a face URL counts as incomplete, and the info is fetched from the
		// server instead.
		if (info != null && info.getFaceUrl() != null) {
			currentUserId = info.getUid();
			initViewByInfo(info);
		} else {
			reflashUserInfo();
		}
	}

	protected void reflashUserInfo() {
		new GetUserInfoTask(this, handler).execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;

		// Only the first press counts, so key auto-repeat is ignored; for the app user, back sends
		// the app-wide exit broadcast instead of just finishing.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0) && isAppUser) {

			Intent intent = new Intent("square.intent.action.AppExit");
			sendBroadcast(intent);

			isConsumed = true;
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}

		return isConsumed;
	}

	@Override
	protected void onDestroy() {
		
		// Cancelling first stops a running load from delivering into the list fields cleared
		// below.
		if (fluahProfileTask != null) {
			fluahProfileTask.cancel(true);
		}
		
		if (receiver != null) {
			receiver.onUnRegister();
		}
		
		receiver = null;
		
		if(listView != null){
			listView.setAdapter(null);
		}
		
		listView = null;
		
		if(adapter != null){
			adapter.setListData(null);
		}
		
		adapter = null;
		listData.clear();
		listData = null;
		flushList = null;
		
		super.onDestroy();
	}

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_pager_list_view;
	}

	@Override
	protected void initBaseView() {
		listView = (ListviewByPager)findViewById(R.id.pagerListView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The footer row sits after the headers and all items. For example, with 1 header
				// and 10 items it is at position 11, and 11 - 1 == 10.
				int len = adapter.getCount();

				// a click on the footer row loads more items
				if ((position - listView.getHeaderViewsCount()) == len) {
					listView.prepareFooterLaod();
					
					// An empty list has nothing to page from, so a full load is made instead of a
					// footer append.
					if(len > 0){
						flushListView(ListFlushType.FooterAddList);
					}else{
						flushListView(ListFlushType.FlushFullList);
					}
				}
				
			}
		});
		
		headerView = getLayoutInflater().inflate(R.layout.square_profile_view, null);
		listView.addHeaderView(headerView);
		
		adapter = new RecentInfoListAdapter(ctx);
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {

		findViewById(R.id.layout_follow).setOnClickListener(this);
		findViewById(R.id.layout_follower).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_right:
			onRightClick();
			break;
		case R.id.btn_top_left:
			onLeftClick();
			break;
		case R.id.btn_follow:
			CheckBox btnFollow = (CheckBox)v;
			// onClick fires after the checkbox has toggled, so a checked box means the user just
			// chose to follow.
			if(btnFollow.isChecked()){
				new FollowTask(ctx, handler, btnFollow).execute(currentUserId);
			}else{
				new CancleFollowTask(ctx, handler, btnFollow).execute(currentUserId);
			}
			
			break;
		case R.id.layout_user_info:
			startNextActivity(EditUserInfoActivity.class);
			break;
		case R.id.layout_follow:
			startFollowActivity("square.intent.action.FollowList");
			break;
		case R.id.layout_follower:
			startFollowActivity("square.intent.action.FollowerList");
			break;
		case R.id.btn_buttom:
			onButtomClick();
			break;
		default:
			break;
		}
	}

	public void startFollowActivity(String action) {
		Intent i = new Intent();
		i.setClass(this, FollowInfoActivity.class);
		i.setAction(action);
		i.putExtra("extra", currentUserId);
		startActivity(i);
	}

	private void onRightClick() {
		if (isAppUser) {
			reflashUserInfo();
		} else {
			sendBroadcast(new Intent("square.intent.action.BackHome"));
			finish();
		}
	}

	private void onLeftClick() {
		if (isAppUser) {
			startNextActivity(UserSettingActivity.class);
		} else {
			finish();
		}
	}

	private void onButtomClick() {
		// An empty default keeps equals from being called on null when no id is stored.
		String userId = SharePrefHelper.getInstance(ctx).readData(
				"userId", "");
		if (userId.equals(currentUserId)) {
			CommonUtil.showToast(ctx, "不能给自己发私信哦");
		} else {
			// userinfo stays null until GetUserInfoSucc arrives, so a tap before that does
			// nothing.
			if (userinfo != null) {
				Intent intent = new Intent();
				intent.putExtra("extra", userinfo);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(this, PrivateInfoListActivity.class);
				startActivity(intent);

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new reply reloads the whole list.
		if (resultCode == App.AddNewReplySucc) {
			flushListView(ListFlushType.FlushFullList);
		} else if (resultCode == App.Result_Edit_User_Info) {
			// The profile was edited: the header is fetched again, which also renews the cache.
			reflashUserInfo();
		}
	}

	private void initViewByInfo(UserDetailInfo info) {
		ImageView userFace = (ImageView) headerView.findViewById(R.id.iv_user_face);

		UserFaceLoader faceLoader = new UserFaceLoader(ctx,
				UserFaceType.Big);
		// Memory cache is skipped, so a changed face shows after an edit.
		faceLoader.notUseMemoryCache();
		faceLoader.setViewImage(userFace, info.getFaceUrl(),
				R.drawable.img_user_face_big);

		TextView userName = (TextView) headerView.findViewById(R.id.tv_user_name);
		userName.setText(info.getUserName());

		setTitlBarTitle(info.getUserName());

		// gender "0" shows the girl icon
		if (info.getGender().equals("0")) {
			Drawable gender = ctx.getResources().getDrawable(
					R.drawable.ic_girl);
			gender.setBounds(0, 0, 24, 24);
			userName.setCompoundDrawables(null, null, gender, null);
		} else {
			// a header filled again after an edit to male drops the icon
			userName.setCompoundDrawables(null, null, null, null);
		}

		String intro = info.getIntroduce();
		// The literal text "null" is also treated as no intro.
		if (intro != null && !intro.equals("null")) {
			TextView signText = (TextView) headerView
					.findViewById(R.id.tv_sign_text);
			signText.setText(intro);
		}

		String province = info.getProvince();
		if (province != null && province.length() > 0) {
			// For example, province "A" and city "B" show as "A-B".
			String location = info.getProvince() + "-" + info.getCity();

			TextView locationText = (TextView) headerView.findViewById(R.id.tv_location_text);
			locationText.setText(location);
		}

		if (info.getThanks() != null) {
			TextView thanksCount = (TextView) headerView
					.findViewById(R.id.tv_thanks_count);
			
			thanksCount.setText(info.getThanks());
		}

		if (info.getScore() != null) {
			TextView scoreText = (TextView) headerView.findViewById(R.id.tv_score);
			scoreText.setText(info.getScore());
		}

		if (info.getFollowers() != null) {
			TextView followerText = (TextView) headerView
					.findViewById(R.id.tv_follower);
			followerText.setText(info.getFollowers());
		}

		if (info.getFollows() != null) {
			TextView followText = (TextView) headerView
					.findViewById(R.id.tv_follow);
			followText.setText(info.getFollows());
		}

		// The app user's list waits for this point because currentUserId is only known once the
		// info is loaded.
		if (isAppUser) {
			onFlushing();
		}
	}

	private void onFlushing() {
		listView.prepareFooterLaod();
		ListFlushType type = ListFlushType.FlushFullList;
		// With items already shown, only newer items are fetched for the top; otherwise the whole
		// list is loaded.
		if(adapter.getCount() > 0){
			type = ListFlushType.HeaderAddList;
		}
		flushListView(type);
	}

	protected void flushListView(ListFlushType type) {
		FlushFlag = type;

		fluahProfileTask = new FlushProfileTask(this, handler);
		fluahProfileTask.init(FlushFlag, flushList, listData);

		// For the app user, the task is told not to refresh the user info, since the header is
		// filled through setAppUserInfo or GetUserInfoTask.
		if (isAppUser) {
			fluahProfileTask.setNeedUserReflash(false);
		}

		fluahProfileTask.execute(currentUserId);
	}

	protected void onFlushListView() {
		listView.onFooterLoadComplete();

		// listData is null after onDestroy, so a late result only ends the footer loading state.
		if (listData != null) {
			adapter.setListData(listData);
			adapter.notifyDataSetChanged();

			setListViewSelection();
		}
	}

	private void setListViewSelection() {
		int x = 0;
		int y = 0;

		// Only a footer append keeps the saved scroll position, and only when both coordinates
		// were recorded (not -1); every other load scrolls to the top at 0,0.
		if (FlushFlag == ListFlushType.FooterAddList
				&& listView.scrolledX != -1 && listView.scrolledY != -1) {
			x = listView.scrolledX;
			y = listView.scrolledY;
		}

		listView.scrollTo(x, y);

	}

	protected void onFlushListViewFail() {
		listView.onFooterLoadComplete();
	}

	private class InnerHandler extends BaseHandler{

		public InnerHandler(Context ct) {
			super(ct);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleSelfMsg(Message msg) {
			switch (msg.what) {
			case App.GetUserInfoSucc:
				if (msg.obj != null) {
					UserDetailInfo detailInfo = (UserDetailInfo) msg.obj;

					if (isAppUser) {
						currentUserId = detailInfo.getUid();
						UserInfoUtil.writeUserInfoObject(ctx, detailInfo);
						
					}else{
						userinfo = new UserInfo();
						userinfo.setUsername(detailInfo.getUserName());
						userinfo.setFace(detailInfo.getFaceUrl());
						userinfo.setId(detailInfo.getUid());
					}

					initViewByInfo(detailInfo);
				}
				
				break;
			case App.FlushView:
				if (msg.obj != null) {
					// A null result keeps the current list but still ends the footer loading
					// state.
					listData = (List<DetailInfo>) msg.obj;
				}
				onFlushListView();
				break;
			case App.IsFollow:
				// Shows the follow checkbox as already followed, with cancel-follow text.
				CompoundButton btn = (CompoundButton) headerView.findViewById(R.id.btn_follow);
				btn.setChecked(true);
				btn.setText(getString(R.string.square_cancle_follow));
				break;
			}
		}

		
		@Override
		public void failMsgCallback() {
			// Any failed request ends the footer loading state so the footer can be tapped again.
			onFlushListViewFail();
		}

	}

}
