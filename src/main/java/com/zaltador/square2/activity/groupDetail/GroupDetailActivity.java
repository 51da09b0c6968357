/*
 * Shows one group's detail screen, with the group id taken from a square2 intent URI. An
 * InitGroupDetailTask loads the group. Its success message fills the header and then wires the
 * activity and member tab lists, because both need the loaded group id. Three tabs (activity,
 * members, tags) sit in a ViewPager with a tab indicator. Follow, thanks and ask-for-help buttons
 * each start their own task. Actions that need a login open the login prompt instead.
 */
package com.zaltador.square2.activity.groupDetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.BaseListViewHandler;
import com.zaltador.square2.activity.DetailPullListViewFlush;
import com.zaltador.square2.activity.PullListviewFlushHandler;
import com.zaltador.square2.activity.dynamic.DynamicInfoListAdapter;
import com.zaltador.square2.activity.groupDetail.member.GroupMemberAdapter;
import com.zaltador.square2.activity.groupDetail.member.GroupMemberDataFlush;
import com.zaltador.square2.activity.groupDetail.member.GroupMemberViewFlush;
import com.zaltador.square2.activity.login.NotLoginControler;
import com.zaltador.square2.activity.main.BackHomeReceiver;
import com.zaltador.square2.activity.post.PostActivity;
import com.zaltador.square2.activity.relateTagList.RelateTagActivity;
import com.zaltador.square2.activity.replylist.ReplyListDeatilActivity;
import com.zaltador.square2.activity.userinfo.followinfo.CancleFollowTask;
import com.zaltador.square2.activity.userinfo.followinfo.FollowTask;
import com.zaltador.square2.activity.userinfo.followinfo.FollowType;
import com.zaltador.square2.activity.userinfo.profile.ProfileActivity;
import com.zaltador.square2.components.ListviewByPager;
import com.zaltador.square2.components.PullToRefreshListView;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.pageIndicator.TabPageIndicator;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.ReqHelpInfo;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.group.GroupInfo;
import com.zaltador.square2.vo.group.GroupMemberInfo;
import com.zaltador.square2.vo.tag.TagInfo;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Receives the results of the init, thanks and follow-check tasks, and runs the UI updates for
	 * them.
	 */
	private InnerHandler handler;
	private String groupId;
	private ViewPager viewPager;
	private GroupDetailTabAdapter adapter;
	private TabPageIndicator pageIndicator;

	/**
	 * Drives the pull-to-refresh activity tab; it is given its data source only after the group
	 * loads.
	 */
	private PullListviewFlushHandler<DetailInfo> tabListView;
	private PullToRefreshListView activeListview;

	private ListviewByPager tagListView;
	private GroupTagsAdapter tagsAdapter;

	/**
	 * Drives the member tab, which is likewise initialised only after the group loads.
	 */
	private TabPagerListHandler<GroupMemberInfo> memberViewHandler;
	private ListviewByPager memberListview;
	private GroupMemberAdapter memberAdapter;

	private TextView thanksCount;
	private CheckBox thanksBtn;

	/**
	 * The loaded group; it stays null until GetGroupInfoSucc is handled.
	 */
	private GroupInfo result;
	private BackHomeReceiver receiver;
	/**
	 * Created on first use by showControlDialog and reused after that.
	 */
	private NotLoginControler loginControler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the intent has no square2 URI; the null is still passed on to the tabs and the
		// task.
		groupId = extractIdFromUri();
		handler = new InnerHandler(ctx);
		// The tab views must exist before the task runs, because the success message calls
		// initGroupActive and initGroupMemberList on them. This step also needs adapter and
		// pageIndicator to be set already by initBaseView.
		initTagViews(groupId);

		InitGroupDetailTask initTask = new InitGroupDetailTask(this, handler);
		initTask.execute(groupId);
		receiver = new BackHomeReceiver(this);
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's life.
		receiver.onRegister();
	}

	@Override
	protected void onDestroy() {  
		receiver.onUnRegister();
		super.onDestroy();
	}

	/**
	 * Builds the activity, member and tag list views and hands them to the pager adapter as three
	 * tabs.
	 */
	private void initTagViews(String groupId) {
		DynamicInfoListAdapter listAdapter = new DynamicInfoListAdapter(ctx);
		tabListView = new PullListviewFlushHandler<DetailInfo>(ctx, listAdapter);
		activeListview = tabListView.getView();

		memberAdapter = new GroupMemberAdapter(ctx);
		memberViewHandler = new TabPagerListHandler<GroupMemberInfo>(ctx,
				memberAdapter);
		memberListview = memberViewHandler.getView();

		tagsAdapter = new GroupTagsAdapter();
		tagListView = (ListviewByPager) getLayoutInflater().inflate(
				R.layout.square_pager_list_view, null);
		tagListView.setAdapter(tagsAdapter);
		// The tag list is filled all at once from the group info, so footer paging is turned off.
		tagListView.disableFooterLoad();

		// The names must line up with the order of tabViews: index 0 is activity, 1 is members, 2
		// is tags.
		String[] names = new String[] { "动态", "成员", "标签" };
		ArrayList<View> tabViews = new ArrayList<View>(names.length);
		tabViews.add(activeListview);
		tabViews.add(memberListview);
		tabViews.add(tagListView);
		adapter.setTabViews(names, tabViews);
		// The indicator is refreshed so it picks up the titles that were just set.
		pageIndicator.notifyDataSetChanged();
	}

	private String extractIdFromUri() {
		Intent intent = getIntent();
		Uri uri = intent.getData();
		final Uri GROUP_DETAIL_URI = Uri.parse("square2://group_detail");

		return (uri != null && GROUP_DETAIL_URI.getScheme().equals(uri.getScheme())) ? uri
				.getQueryParameter("id") : null;
	}

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_group_info_detail;
	}

	@Override
	protected void initBaseView() {
		this.setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
		this.setTitlBarRightBtn(R.drawable.square_title_bar_btn_home, this);

		adapter = new GroupDetailTabAdapter();
		viewPager = (ViewPager) this.findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		// Pager taps are enabled only for a logged-in user.
		viewPager.setClickable(App.Config.IsLogined);

		pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(viewPager);
	}

	@Override
	protected void setListener() {
		this.findViewById(R.id.btn_comment).setOnClickListener(this);

		View btnFollow = findViewById(R.id.btn_follow);
		btnFollow.setOnClickListener(this);
		// Logged-out users get no follow button at all.
		if (!App.Config.IsLogined) {
			btnFollow.setVisibility(View.GONE);
		}

		thanksCount = (TextView) findViewById(R.id.tv_thanks_count);
		thanksBtn = (CheckBox) findViewById(R.id.btn_thanks);
		thanksBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_right:
			// Falls through into the back case, so the activity also finishes after the home
			// broadcast.
			sendBroadcast(new Intent("square.intent.action.BackHome"));
		case R.id.btn_top_left:
			finish();
			break;

		case R.id.btn_follow:
			// The click has already toggled the checkbox. A checked box now means follow, and an
			// unchecked one means cancel.
			CheckBox btnFollow = (CheckBox) v;
			if (btnFollow.isChecked()) {
				FollowTask followTask = new FollowTask(ctx, btnFollow,
						FollowType.FollowGroup);
				followTask.execute(groupId);
			} else {
				CancleFollowTask cancleTask = new CancleFollowTask(ctx,
						btnFollow, FollowType.FollowGroup);
				cancleTask.execute(groupId);
			}
			break;

		case R.id.btn_thanks:
			if (App.Config.IsLogined) {
				onThanksClick();
			} else {
				// The click toggled the box, so it is reset to unchecked before the login prompt.
				thanksBtn.setChecked(false);
				showControlDialog();
			}
			break;

		case R.id.btn_comment:
			if (App.Config.IsLogined) {
				askHelpClick();
			} else {
				showControlDialog();
			}
			break;
		}
	}

	private void showControlDialog() {
		if (loginControler == null) {
			loginControler = new NotLoginControler(this);
		}
		loginControler.toLogin();
	}

	private void askHelpClick() {
		// result is set only when message 820 arrives; until then there is no group to ask.
		if (result == null) {
			return;
		}
		// For a group named "Foo", the text becomes "向 @Foo 求助: ".
		StringBuilder sb = new StringBuilder();
		sb.append("向 ").append("@").append(result.getGroupName())
				.append(" ").append("求助").append(":").append(" ");
		StringBuilder sb4Tag = new StringBuilder();
		List<TagInfo> tags = result.getTagInfos();
		// Only the first tag's name is used; with no tags, tagName is the empty string.
		if (tags != null && tags.size() > 0) {
			sb4Tag.append(tags.get(0).getName());
		}

		ReqHelpInfo req = new ReqHelpInfo();
		req.text = sb.toString();
		req.names = result.getGroupName();
		req.groupId = result.getId();
		req.tagName = sb4Tag.toString();

		ArrayList<ReqHelpInfo> helpInfos = new ArrayList<ReqHelpInfo>();
		helpInfos.add(req);
		startQuestionActivity(helpInfos);
	}

	private void startQuestionActivity(ArrayList<ReqHelpInfo> helpInfos) {
		Intent i = new Intent();
		i.putExtra("extra", helpInfos);
		i.setClass(ctx, PostActivity.class);
		// The post screen is started for a result, using App.PostNewQuestionRequest as the request
		// code.
		startActivityForResult(i, App.PostNewQuestionRequest);
	}

	private void onThanksClick() {
		// The checkbox's new state decides the task. Its success message (ThanksSucc or
		// CancleThanksSucc) then updates the counter.
		if (thanksBtn.isChecked()) {
			OnThanksTask task = new OnThanksTask(ctx, handler, thanksBtn);
			task.execute(groupId);
		} else {
			OnCancleThanksTask task = new OnCancleThanksTask(ctx, handler,thanksBtn);
			task.execute(groupId);
		}
	}

	private void setGroupInfo(GroupInfo info) {
		String groupName = info.getGroupName();
		setTitlBarTitle(groupName);
		TextView tvName = (TextView) findViewById(R.id.tv_group_name);
		tvName.setText(groupName);

		TextView tvCount = (TextView) findViewById(R.id.tv_member_count);
		tvCount.setText(String.valueOf(info.getMemberCount()));

		String intro = CommonUtil.replaceBlank(info.getGroupIntro());
		TextView tvInfo = (TextView) findViewById(R.id.tv_group_intro);
		tvInfo.setText(intro);

		// The count text is replaced only when the server sent a non-empty value; otherwise the
		// layout's text remains.
		if (info.getThanks() != null && !"".equals(info.getThanks())) {
			thanksCount.setText(info.getThanks());
		}

		ImageView img = (ImageView) findViewById(R.id.iv_group_face);
		UserFaceLoader loader = new UserFaceLoader(ctx, UserFaceType.Small);
		loader.setViewImage(img, info.getGroupLogo(),
				R.drawable.img_user_face_small);

		if (info.getTagInfos() != null) {
			setGroupTagInfos(info.getTagInfos());
		}
	}

	/**
	 * The tag click listener is attached here, once the group is known. A tap opens the
	 * related-tag screen with that TagInfo for logged-in users, and shows the login prompt
	 * otherwise.
	 */
	private void setGroupTagInfos(List<TagInfo> tagInfos) {
		tagListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						if (App.Config.IsLogined) {
							TagInfo info = (TagInfo) tagsAdapter
									.getItem(position);
							Intent i = new Intent();
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.setClass(ctx, RelateTagActivity.class);
							i.putExtra("extra", info);
							view.getContext().startActivity(i);
						}else{
							showControlDialog();
						}
					}
				});

		// The adapter keeps the list reference, so it is notified straight after the list is set.
		tagsAdapter.setListData(tagInfos);
		tagsAdapter.notifyDataSetChanged();
	}

	private void initGroupMemberList() {
		GroupMemberDataFlush dataFlush = new GroupMemberDataFlush(ctx, handler);
		dataFlush.setReqId(groupId);
		// The member source starts from the fixed start time "1" before its first load.
		dataFlush.setStartTime("1");

		GroupMemberViewFlush viewFlush = new GroupMemberViewFlush(ctx);
		memberViewHandler.init(memberListview, dataFlush, viewFlush);

		memberViewHandler
				.setItemClickListener(new BaseListViewHandler.OnListItemClickListener() {
					public void onItemClick(View v, Object obj) {
						if (App.Config.IsLogined) {
							GroupMemberInfo info = (GroupMemberInfo) obj;
							UserInfo userInfo = new UserInfo();
							userInfo.setId(info.userid);
							userInfo.setFace(info.face);
							userInfo.setUsername(info.username);
							Intent intent = new Intent();
							intent.putExtra("extra",
									userInfo);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(v.getContext(),
									ProfileActivity.class);
							v.getContext().startActivity(intent);
						} else {
							showControlDialog();
						}
					}

					public boolean onFooterClick(View v) {
						return false;
					}
				});
	}

	/**
	 * Connects the activity tab to its group-scoped data source. Unlike the member list, no start
	 * time is set here.
	 */
	private void initGroupActive() {
		GroupActiveInfoFlush flusher = new GroupActiveInfoFlush(ctx, handler);
		flusher.setReqId(groupId);
		DetailPullListViewFlush viewFlush = new DetailPullListViewFlush(ctx);
		tabListView.init(activeListview, flusher, viewFlush);

		tabListView.setItemClickListener(new BaseListViewHandler.OnListItemClickListener() {
			public void onItemClick(View v, Object info) {
				if (App.Config.IsLogined) {
					DetailInfo detailInfo = (DetailInfo) info;
					Intent intent = new Intent();
					intent.putExtra("extra", detailInfo);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(v.getContext(), ReplyListDeatilActivity.class);
					v.getContext().startActivity(intent);
				} else {
					showControlDialog();
				}
			}

			public boolean onFooterClick(View v) {
				return false;
			}
		});
	}

	/**
	 * Only ever checks the button, never unchecks it. For example, "0,1" or "1" checks it, while
	 * "0" or null leave it unchanged.
	 */
	private void updateByThanksState(String result) {
		if (result != null) {
			if (result.indexOf(",") != -1) {
				String[] ss = result.split(",");
				int len = ss.length;
				for (int i = 0; i < len; i++) {
					if ("1".equals(ss[i])) {
						thanksBtn.setChecked(true);
						break;
					}
				}
			} else {
				if ("1".equals(result)) {
					thanksBtn.setChecked(true);
				}
			}
		}
	}

	/**
	 * Sets the checkbox and adjusts the displayed count from its current text. With a count of
	 * "3", a thanks makes it 4 and a cancel makes it 2. A cancel never goes below 0.
	 */
	private void setThanksState(boolean isThanks, boolean isUpdate) {
		thanksBtn.setChecked(isThanks);
		String countString = thanksCount.getText().toString();
		int count = Integer.parseInt(countString);
		if (isUpdate) {
			count++;
		} else if (count > 0) {
			count--;
		}
		thanksCount.setText(String.valueOf(count));
	}

	private class InnerHandler extends BaseHandler {
		public InnerHandler(Context ctx) {
			super(ctx);
		}

		@Override
		public void failMsgCallback() {
		}

		@Override
		public void handleSelfMsg(Message msg) {
			switch (msg.what) {
			// A null group leaves the screen unfilled and the tab lists uninitialised.
			case App.GetGroupInfoSucc:
				if (msg.obj != null) {
					result = (GroupInfo) msg.obj;
					setGroupInfo(result);
					// Each success message sets up both lists again with the current group id.
					initGroupActive();
					initGroupMemberList();
				}
				break;

			case App.CheckThanksSucc:
				updateByThanksState((String) msg.obj);
				break;

			case App.ThanksSucc:
				CommonUtil.showToast(ctx, "感谢成功");
				setThanksState(true, true);
				break;

			case App.CancleThanksSucc:
				setThanksState(false, false);
				CommonUtil.showToast(ctx, "取消成功");
				break;

			// Marks the follow button as checked and switches its label to the cancel-follow text.
			case App.IsFollow:
				CompoundButton follwBtn = (CompoundButton) findViewById(R.id.btn_follow);
				follwBtn.setChecked(true);
				follwBtn.setText(getString(R.string.square_cancle_follow));
				break;
			}
		}
	}
}
