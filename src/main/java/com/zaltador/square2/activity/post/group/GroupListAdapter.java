/*
 * Renders each selectable group as its logo, name and introduction plus a selection mark. The
 * context, face loader and setSelectState come from MultiSelectAdapter; this class only binds the
 * row views.
 */
package com.zaltador.square2.activity.post.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.vo.group.GroupInfo;

/**
 * Groups to ask for help, with their selection marks. getItem gives the GroupInfo and getItemId
 * the position (group ids are strings), both from CustomBaseAdapter.
 */
public class GroupListAdapter extends MultiSelectAdapter<GroupInfo> {

	public GroupListAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the list with attachToRoot false, so the row's XML layout params
			// apply.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.square_group_list_item, parent, false);
			holder = new ViewHolder();
			holder.faceView = (ImageView) convertView.findViewById(R.id.iv_group_face);
			holder.name = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.intro = (TextView) convertView.findViewById(R.id.tv_group_intro);
			holder.img = (ImageView) convertView.findViewById(R.id.img_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field, including the mark, is rebound on each call, so a recycled row shows only
		// this position's group and selection.
		GroupInfo info = dataList.get(position);
		faceLoader.setViewImage(holder.faceView, info.getGroupLogo(), R.drawable.img_user_face_small);
		holder.name.setText(info.getGroupName());
		holder.intro.setText(info.getGroupIntro());
		// The mark is looked up by position, the same value getItemId returns.
		setSelectState(holder.img, position);
		return convertView;
	}

	private static class ViewHolder {
		ImageView faceView;
		TextView name;
		TextView intro;
		ImageView img;
	}
}
