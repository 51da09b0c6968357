/*
 * Binds each FollowInfo item to a list row that shows either a user or a group, and runs follow
 * and unfollow requests from the row's check box. getView inflates or recycles a row and caches
 * the row's child views in a ViewHolder on the row's tag. setViewInfo then fills every field
 * according to the item's followtype. Taps come back to onClick: a face image opens the square2
 * detail URI stored on its tag, and the check box starts FollowTask or CancleFollowTask with this
 * adapter as listener. When a task ends, onExecuteSucc or onExecuteFail writes the box's checked
 * state back into the item carried on the box's tag.
 */
package com.zaltador.square2.activity.userinfo.followinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.vo.follow.FollowInfo;
import com.zaltador.square2.vo.follow.FollowObjectInfo;

import java.util.List;

public class FollowListAdapter extends CustomBaseAdapter<FollowInfo> implements OnClickListener,
		BaseAsyncTask.OnPostListener {
	/**
	 * Decides which id onClick sends: the item's followid for the follow list, otherwise its
	 * userid.
	 */
	private int type = InfoType.FollowType;
	/**
	 * A single small-face loader, created in the constructor and shared by all rows.
	 */
	private UserFaceLoader faceLoader;

	public FollowListAdapter(Context ctx) {
		super();
		faceLoader = new UserFaceLoader(ctx, UserFaceType.Small);
	}

	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context ctx = parent.getContext();
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.square_follow_list_item, null);
			holder = getViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FollowInfo info = (FollowInfo) getItem(position);
		setViewInfo(info, holder);

		return convertView;
	}

	/**
	 * Looks up the row's child views once and stores the holder as the row's tag, so later binds
	 * skip findViewById.
	 */
	private ViewHolder getViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();

		holder.nameText = (TextView) convertView.findViewById(R.id.tv_user_name);
		holder.cityText = (TextView) convertView.findViewById(R.id.tv_area_name);
		holder.faceImg = (ImageView) convertView.findViewById(R.id.iv_user_face);
		holder.introText = (TextView) convertView.findViewById(R.id.tv_intro);
		holder.followBtn = (CheckBox) convertView.findViewById(R.id.btn_follow);

		convertView.setTag(holder);
		return holder;
	}

	private void setViewInfo(FollowInfo info, ViewHolder holder) {
		// Any followtype other than FollowUser is drawn as a group.
		boolean isUserFollow = (info.getFollowtype() == FollowType.FollowUser)? true : false;
		FollowObjectInfo objInfo = info.getFollowobjectinfo();
		
		// 设置头像
		String faceFile = null;
		if (isUserFollow) {
			faceFile = objInfo.getFace();
		} else {
			faceFile = objInfo.getGrouplogo();
		}
		// Without an image name the small default face is shown, so a recycled row drops its old
		// picture.
		if (faceFile != null) {
			faceLoader.setViewImage(holder.faceImg, faceFile, R.drawable.img_user_face_small);
		} else {
			holder.faceImg.setImageResource(R.drawable.img_user_face_small);
		}
		setFaceClickListener(holder.faceImg, info.getFollowtype(), objInfo);
		
		// 设置名称
		String name = null;
		if (isUserFollow) {
			name = objInfo.getUsername();
		} else {
			name = objInfo.getGroupname();
		}
		if (name != null) {
			holder.nameText.setText(name);
			// Lets any link spans in the name respond to taps.
			holder.nameText.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			holder.nameText.setText("");
		}
		
		// 设置简介
		String introStr = null;
		if (isUserFollow) {
			introStr = objInfo.getIntro();
		} else {
			introStr = objInfo.getGroupintro();
		}
		if (introStr != null) {
			holder.introText.setText(introStr);
		} else {
			holder.introText.setText("");
		}
		
		// 设置地区
		if (isUserFollow) {
			// Province and city are joined with no separator, so province A and city B show as
			// (AB); group rows hide this field.
			StringBuilder areaSb = new StringBuilder();
			areaSb.append("(").append(objInfo.getProvince())
				.append(objInfo.getCity()).append(")");
			holder.cityText.setText(areaSb.toString());
			holder.cityText.setVisibility(View.VISIBLE);
		} else {
			holder.cityText.setVisibility(View.GONE);
		}

		// 设置关注状态
		setFollowState(holder.followBtn, info.isMyFollow);
		// The item rides on the box's tag, so onClick and the task callbacks can find it without a
		// row position.
		holder.followBtn.setTag(info);
		holder.followBtn.setOnClickListener(this);
	}
	
	/**
	 * Sets the checked state and the label together, so the two always agree after a bind.
	 */
	private void setFollowState(CheckBox btn, boolean isFollow) {
		btn.setChecked(isFollow);
		Context ctx = btn.getContext();
		if (isFollow) {
			btn.setText(ctx.getString(R.string.square_cancle_follow));
		} else {
			btn.setText(ctx.getString(R.string.square_follow));
		}
	}
	
	private void setFaceClickListener(ImageView img, int followtype,
			FollowObjectInfo objInfo) {
		Uri uri = null;
		// Only FollowGroup opens a group page; every other type opens a user page.
		if (followtype == FollowType.FollowGroup) {
			uri = getGroupUri(objInfo.getId());
		} else {
			uri = getUserUri(objInfo.getId());
		}
		if (uri != null) {
			// The URI stays on the image's tag for onClick to read back.
			img.setTag(uri);
			img.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		
		// A CheckBox is not an ImageView, so the two branches never overlap.
		if (v instanceof ImageView) {
			Uri uri = (Uri) v.getTag();
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
			context.startActivity(intent);
		} else if (v instanceof CompoundButton) {
			CompoundButton btnFollow = (CompoundButton) v;
			FollowInfo info = (FollowInfo) btnFollow.getTag();
			String id = null;
			if (type == InfoType.FollowType) {
				id = info.getFollowid();
			} else {
				id = info.getUserid();
			}
			int followType = info.getFollowtype();
			
			// A CompoundButton flips its checked state before its click listener runs, so checked
			// here means the user just asked to follow, and unchecked means unfollow.
			if (btnFollow.isChecked()) {
				FollowTask task = new FollowTask(context, btnFollow, followType);
				task.setCallListener(this);
				task.execute(id);
			} else {
				CancleFollowTask task = new CancleFollowTask(context, btnFollow, followType);
				task.setCallListener(this);
				task.execute(id);
			}
		}
	}

	@Override
	public void onExecuteSucc(Object... params) {
		// The row's item keeps the state the task leaves on its box, so a redrawn row shows it.
		CompoundButton btnFollow = (CompoundButton) params[0];
		((FollowInfo) btnFollow.getTag()).isMyFollow = btnFollow.isChecked();
	}

	@Override
	public void onExecuteFail(Object... params) {
		// Both outcomes copy the box's current checked state into the item, so the failure path
		// reuses the success path.
		onExecuteSucc(params);
	}
	
	private Uri getGroupUri(String id) {
		String schema = "square2://group_detail";
		StringBuilder sb = new StringBuilder(String.format("%s/?%s=", schema, "id"));
		sb.append(id);
		return Uri.parse(sb.toString());
	}
	
	private Uri getUserUri(String id) {
		String schema = "square2://user_detail";
		StringBuilder sb = new StringBuilder(String.format("%s/?%s=", schema, "id"));
		sb.append(id);
		return Uri.parse(sb.toString());
	}
	
	private static class ViewHolder {
		TextView nameText;
		TextView cityText;
		ImageView faceImg;
		TextView introText;
		CheckBox followBtn;
	}
	
	@Override
	public void setListData(List<FollowInfo> list) {
		// Keeps the caller's list object itself, not a copy.
		dataList = list;
	}

	@Override
	public List<FollowInfo> getListData() {
		return dataList;
	}
	
}
