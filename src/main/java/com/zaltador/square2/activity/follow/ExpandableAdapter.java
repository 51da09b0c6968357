/*
 * Backs the follow-recommendation list with two kinds of rows: group 0's children come from
 * groupList, every other group's from userList, and headers come from the title array. Each row
 * shows a face image, a name and a follow toggle. The toggle's checked state lives in
 * checkStateList by flat row index, so recycled views redraw the right state. setDataList must be
 * called to install data and size that list. Clicking a toggle starts a follow or unfollow task
 * for the bound item and records the button's state, and records it again when the task reports
 * back through OnPostListener.
 */
package com.zaltador.square2.activity.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.userinfo.followinfo.CancleFollowTask;
import com.zaltador.square2.activity.userinfo.followinfo.FollowTask;
import com.zaltador.square2.activity.userinfo.followinfo.FollowType;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.vo.group.GroupInfo;
import com.zaltador.square2.vo.user.UserDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener, BaseAsyncTask.OnPostListener {
	private UserFaceLoader userFaceLoader;
	/**
	 * Group logos use the medium face size with a memory cache; user faces use the small size.
	 */
	private UserFaceLoader groupFaceLoader;

	private List<GroupInfo> groupList;
	private List<UserDetailInfo> userList;
	private String[] listGroupTitles;
	private Context ctx;
	/**
	 * One entry per child row across all groups in order; true means drawn as followed.
	 */
	private List<Boolean> checkStateList;

	protected ExpandableAdapter(Context ctx) {
		this.ctx = ctx;
		userFaceLoader = new UserFaceLoader(ctx, UserFaceType.Small);
		groupFaceLoader = new UserFaceLoader(ctx, UserFaceType.Middle);
		groupFaceLoader.enableMemoryCache();
	}

	@Override
	public int getGroupCount() {
		return listGroupTitles != null ? listGroupTitles.length : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int res = 0;
		// Position 0 always means organisations and any other position reads userList, so a third
		// title would list the users again.
		if (groupPosition == 0) {
			if (groupList != null) {
				res = groupList.size();
			}
		} else {
			if (userList != null) {
				res = userList.size();
			}
		}
		return res;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return (listGroupTitles != null && groupPosition < getGroupCount()) ? listGroupTitles[groupPosition]
				: null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groupPosition == 0) {
			if (groupList != null) {
				// Unlike the count methods there is no range check here, so an out-of-range
				// childPosition throws from List.get.
				return groupList.get(childPosition);
			}
		} else {
			if (userList != null) {
				return userList.get(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Constant ids with hasStableIds false, so the list view cannot track rows by id.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView = null;
		if (convertView == null) {
			textView = (TextView) LayoutInflater.from(ctx).inflate(
					R.layout.square_locate_group_view, null);
			convertView = textView;
		} else {
			textView = (TextView) convertView;
		}
		textView.setText(listGroupTitles[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.square_follow_recommend_item, null);
			viewHolder = new ViewHolder();
			// The holder is kept in the row's tag so recycled rows skip the findViewById lookups.
			viewHolder.faceImg = (ImageView) convertView
					.findViewById(R.id.iv_face);
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.btnFollow = (CompoundButton) convertView
					.findViewById(R.id.btn_follow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setViewHolder(viewHolder, groupPosition, childPosition);
		return convertView;
	}

	private void setViewHolder(ViewHolder viewHolder, int groupPosition,
			int childPosition) {
		if (groupPosition == 0) {
			GroupInfo groupInfo = groupList.get(childPosition);
			groupFaceLoader.setViewImage(viewHolder.faceImg,
					groupInfo.getGroupLogo(), R.drawable.img_user_face_small);
			viewHolder.nameTextView.setText(groupInfo.getGroupName());
			// The plain tag carries the bound item for onClick; the tag keyed by R.id.btn_follow,
			// set in setFollowBtnState, carries the flat index.
			viewHolder.btnFollow.setTag(groupInfo);
		} else {
			UserDetailInfo userInfo = userList.get(childPosition);
			userFaceLoader.setViewImage(viewHolder.faceImg,
					userInfo.getFaceUrl(), R.drawable.img_user_face_small);
			viewHolder.nameTextView.setText(userInfo.getUserName());
			viewHolder.btnFollow.setTag(userInfo);
		}
		viewHolder.btnFollow.setOnClickListener(this);
		setFollowBtnState(viewHolder, groupPosition, childPosition);
	}

	private void setFollowBtnState(ViewHolder viewHolder, int groupPosition,
			int childPosition) {
		// flat index: children of all earlier groups come first
		int index = childPosition;
		// For example, with 3 organisations, child 1 of group 1 gets index 1 + 3 = 4.
		for (int i = 0; i < groupPosition; i++) {
			index += getChildrenCount(i);
		}
		viewHolder.btnFollow.setTag(R.id.btn_follow, index);
		String followString;
		// An index past the list, as when the lists grew after setDataList, is drawn as not
		// followed.
		if (index >= checkStateList.size()) {
			followString = ctx.getResources()
					.getString(R.string.square_follow);
			viewHolder.btnFollow.setText(followString);
			viewHolder.btnFollow.setChecked(false);
		} else {
			boolean isCheck = checkStateList.get(index);
			if (isCheck) {
				followString = ctx.getResources().getString(
						R.string.square_cancle_follow);
				viewHolder.btnFollow.setText(followString);
			} else {
				followString = ctx.getResources().getString(
						R.string.square_follow);
				viewHolder.btnFollow.setText(followString);
			}
			viewHolder.btnFollow.setChecked(isCheck);
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Replaces all three sources and resets every row to unfollowed; for example, 3 organisations
	 * and 5 users under two titles give 8 false entries. notifyDataSetChanged is still needed to
	 * redraw.
	 */
	public void setDataList(List<GroupInfo> groupList,
			List<UserDetailInfo> userList, String[] listGroupTitles) {
		this.groupList = groupList;
		this.userList = userList;
		this.listGroupTitles = listGroupTitles;
		int len = getGroupCount();
		int count = 0;
		for (int i = 0; i < len; i++) {
			count += getChildrenCount(i);
		}
		this.checkStateList = new ArrayList<Boolean>(count);
		for (int i = 0; i < count; i++) {
			checkStateList.add(false);
		}
	}

	@Override
	public void onClick(View v) {
		// A CompoundButton toggles its checked state before the click listener runs, so isChecked
		// here is already the new state.
		if (v instanceof CompoundButton) {
			CompoundButton cb = (CompoundButton) v;
			Object obj = v.getTag();
			if (obj instanceof UserDetailInfo) {
				UserDetailInfo info = (UserDetailInfo) obj;
				String id = info.getUid();
				this.onCheckChange(cb, id, FollowType.FollowUser);
			} else if (obj instanceof GroupInfo) {
				GroupInfo info = (GroupInfo) obj;
				String id = info.getId();
				this.onCheckChange(cb, id, FollowType.FollowGroup);
			}
			// Records the new state at once, before the task finishes, so a redraw during the
			// request keeps it.
			this.updateStateList(cb);
		}
	}

	private void updateStateList(CompoundButton cb) {
		// Reads the index stored by setFollowBtnState, so the button must have been bound through
		// getChildView first.
		int index = (Integer) cb.getTag(R.id.btn_follow);
		checkStateList.set(index, cb.isChecked());
	}

	private void onCheckChange(CompoundButton cb, String id, int type) {
		// Checked means following was just turned on, so the follow task runs; unchecked runs the
		// cancel task.
		if (cb.isChecked()) {
			FollowTask task = new FollowTask(ctx, cb, type);
			task.setCallListener(this);
			task.execute(id);
		} else {
			CancleFollowTask task = new CancleFollowTask(ctx, cb, type);
			task.setCallListener(this);
			task.execute(id);
		}
	}

	@Override
	public void onExecuteSucc(Object... params) {
		if (params != null && params.length > 0) {
			CompoundButton cb = (CompoundButton) params[0];
			this.updateStateList(cb);
		}
	}

	@Override
	public void onExecuteFail(Object... params) {
		if (params != null && params.length > 0) {
			CompoundButton cb = (CompoundButton) params[0];
			this.updateStateList(cb);
		}
	}

	private static class ViewHolder {
		ImageView faceImg;
		CompoundButton btnFollow;
		TextView nameTextView;
	}
}
