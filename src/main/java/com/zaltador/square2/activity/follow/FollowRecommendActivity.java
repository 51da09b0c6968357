/*
 * Shows recommended organisations and users to follow, each with a follow toggle handled by
 * ExpandableAdapter. Loading is chained through InnerHandler: onCreate starts the group load and a
 * busy dialog, the group result starts the user load, and the user result hands both lists to the
 * adapter and closes the dialog. The intent action decides whether a back button appears and which
 * result code each title-bar button returns.
 */
package com.zaltador.square2.activity.follow;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.post.group.GetGroupListTask;
import com.zaltador.square2.components.CustomProgressDialog;
import com.zaltador.square2.vo.group.GroupInfo;
import com.zaltador.square2.vo.user.UserDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class FollowRecommendActivity extends BaseActivity implements
		View.OnClickListener {
	private ExpandableListView listView;
	private ExpandableAdapter adapter;
	/**
	 * The two titles give the adapter its two groups, organisations first and users second,
	 * matching its group 0 rule.
	 */
	private final String[] listGroupTitles = { "推荐组织", "推荐达人" };
	private List<UserDetailInfo> userList;
	private List<GroupInfo> groupList;
	private InnerHandler handler;
	private CustomProgressDialog dialog;
	private String actionString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new InnerHandler(ctx);
		actionString = getIntent().getAction();
		// The back button exists only for the action_no_follow entry; onClick's result codes
		// depend on the same check.
		if (actionString != null
				&& "action_no_follow".equals(actionString)) {
			this.setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
		}
		// This load reports GetGroupInfoSucc to the handler, which then starts the user load.
		GetGroupListTask getTask = new GetGroupListTask(this, handler, null);
		getTask.execute();
		// The dialog stays until the user list arrives or a failure callback runs.
		showBusyDialog("数据加载中...");
	}

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_follow_recommend_view;
	}

	@Override
	protected void initBaseView() {
		this.setTitlBarTitle("推荐关注对象");
		this.setTitlBarRightBtn("完成", this);
		adapter = new ExpandableAdapter(ctx);
		listView = (ExpandableListView) this.findViewById(R.id.expandableListView);
		listView.setAdapter(adapter);
		listView.expandGroup(0);
		listView.expandGroup(1);
		// Empty until the handler replaces them with loaded lists.
		userList = new ArrayList<UserDetailInfo>();
		groupList = new ArrayList<GroupInfo>();
	}

	@Override
	protected void setListener() {
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming every group click keeps both groups fixed, so neither can be
				// collapsed.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_right:
			if (actionString != null
					&& "action_no_follow".equals(actionString)) {
				setResult(App.Result_Follow_Succ);
			} else {
				setResult(App.Result_Signup_Succ);
			}
			this.finish();
			break;
		case R.id.btn_top_left:
			if (actionString != null
					&& "action_no_follow".equals(actionString)) {
				setResult(App.Result_Follow_Cancle);
			}
			this.finish();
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
			// Last step of the chain: both lists are loaded, so the adapter receives them together
			// and the dialog closes.
			case App.GetUserInfoSucc:
				if (msg.obj != null) {
					FollowRecommendActivity.this.userList = (List<UserDetailInfo>) msg.obj;
					int count = FollowRecommendActivity.this.userList.size();
					if (FollowRecommendActivity.this.userList != null
							&& count > 0) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < count; i++) {
							sb.append(FollowRecommendActivity.this.userList
									.get(i).getUid());
							sb.append(",");
						}
					}
					// setDataList also resets every follow toggle to unfollowed.
					adapter.setDataList(groupList, userList, listGroupTitles);
					adapter.notifyDataSetChanged();
					dimissDialog();
				}
				break;
			case App.GetGroupInfoSucc:
				if (msg.obj != null) {
					// A null payload starts nothing further.
					groupList = (List<GroupInfo>) msg.obj;
					GetRecommendUserListTask userTask = new GetRecommendUserListTask(
							FollowRecommendActivity.this, handler);
					userTask.execute();
				}
				break;
			}
		}

		@Override
		public void failMsgCallback() {
			dimissDialog();
		}
	}

	protected void showBusyDialog(String msg) {
		// Any earlier dialog is closed first so only one is shown; it can't be cancelled, so the
		// user waits for the load.
		dimissDialog();
		dialog = CustomProgressDialog.createCustomDialog(this);
		dialog.setCancelable(false);
		dialog.setContentMsg(msg);
		dialog.show();
	}

	protected void dimissDialog() {
		// The field is cleared only when the dialog was showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
