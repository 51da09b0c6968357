/*
 * Binds GroupInfo rows to gallery cells. Each cell is inflated once, and its logo and name views
 * are cached in a ViewHolder kept as the view's tag. Every getView call fills them from the row at
 * that position, loading the logo through a UserFaceLoader built with UserFaceType.Middle.
 */
package com.zaltador.square2.activity.discover;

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
import com.zaltador.square2.vo.group.GroupInfo;

import java.util.List;

/**
 * Groups in the discover gallery: logo above the group name.
 */
public class GroupGalleryAdapter extends CustomBaseAdapter<GroupInfo> {

	private Context ctx;
	private UserFaceLoader faceLoader;

	public GroupGalleryAdapter(Context ctx) {
		this.ctx = ctx;
		faceLoader = new UserFaceLoader(ctx, UserFaceType.Middle);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the gallery so that its layout params apply.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.square_group_grallery_item_view, parent, false);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.imageView);
			holder.name = (TextView) convertView.findViewById(R.id.textView);
			// The holder rides on the view's tag, so a recycled cell skips findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both fields are set on every call, so a recycled cell never keeps a previous group's
		// logo or name. dataList is non-null here because getCount returns 0 while it is null.
		GroupInfo info = dataList.get(position);
		faceLoader.setViewImage(holder.logo, info.getGroupLogo(), R.drawable.img_user_face_small);
		holder.name.setText(info.getGroupName());
		return convertView;
	}

	@Override
	public void setListData(List<GroupInfo> list) {
		dataList = list;
	}

	@Override
	public List<GroupInfo> getListData() {
		return dataList;
	}

	private static class ViewHolder {
		ImageView logo;
		TextView name;
	}
}
