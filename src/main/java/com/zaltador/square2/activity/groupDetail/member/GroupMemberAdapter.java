/*
 * Builds each row of a group member list. A row is inflated on first use, and its child views are
 * cached in a holder stored as the view's tag. On every call the row is filled with the name, the
 * gender icon and the face image of the member at that position. Face images for all rows go
 * through a single small-size loader created with the adapter.
 */
package com.zaltador.square2.activity.groupDetail.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.vo.group.GroupMemberInfo;

import java.util.List;

public class GroupMemberAdapter extends CustomBaseAdapter<GroupMemberInfo> {

	private UserFaceLoader faceLoader;
	
	public GroupMemberAdapter(Context ctx) {
		this.faceLoader = new UserFaceLoader(ctx, UserFaceType.Small);
	}
	
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A new row is inflated and gets its holder as a tag. A recycled row hands back its holder
		// through getTag, so findViewById runs once per row rather than on every bind.
		if (converView == null) {
			Context ctx = parent.getContext();
			converView = LayoutInflater.from(ctx).inflate(
					R.layout.square_group_member_item, null);
			holder = new ViewHolder();

			setViewHolder(holder, converView);

		} else {
			holder = (ViewHolder) converView.getTag();
		}
		
		GroupMemberInfo info = (GroupMemberInfo) getItem(position);
		
		holder.unameText.setText(info.username);
		
		// Gender "0" gets the girl icon, any other none (a recycled row may hold one); comparing
		// from the literal keeps a null gender from throwing.
		if("0".equals(info.gender)) holder.genderImage.setImageResource(R.drawable.ic_girl);
		else holder.genderImage.setImageDrawable(null);
		
		// Passes the member's face value and the small placeholder drawable to the shared loader.
		faceLoader.setViewImage(holder.faceImage, info.face, R.drawable.img_user_face_small);
		
		return converView;
	}

	/**
	 * Looks up the child views once and stores the holder as the row's tag, which the recycled
	 * branch of getView relies on.
	 */
	private void setViewHolder(ViewHolder holder, View converView) {
		holder.faceImage = (ImageView) converView.findViewById(R.id.iv_user_face);
		holder.genderImage = (ImageView) converView.findViewById(R.id.iv_gender);
		holder.unameText = (TextView) converView.findViewById(R.id.tv_user_name);
		holder.cityText = (TextView) converView.findViewById(R.id.tv_city);
		converView.setTag(holder);
	}

	private static class ViewHolder {
		ImageView faceImage;
		ImageView genderImage;
		TextView unameText;
		TextView cityText;
	}

	/**
	 * The list is kept by reference, not copied, so later changes to the caller's list show up in
	 * the adapter.
	 */
	@Override
	public void setListData(List<GroupMemberInfo> list) {
		dataList = list;
	}

	@Override
	public List<GroupMemberInfo> getListData() {
		return dataList;
	}

}
