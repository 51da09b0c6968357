/*
 * Fills each hot-tag row with the tag name and a rank badge counted from 1, taking the rows from
 * dataList in list order.
 */
package com.zaltador.square2.activity.discover;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.vo.tag.TagInfo;

import java.util.List;

/**
 * The hot tags list on the discover screen: the tag name with its rank in a badge, the list
 * arriving in rank order.
 */
public class HitTopListAdapter extends CustomBaseAdapter<TagInfo> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The parent's context is used because this adapter keeps no context of its own.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.square_hit_top_tag_list_item, parent, false);
		}

		// No holder is cached, so both views are looked up on every call.
		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView count = (TextView) convertView.findViewById(R.id.tv_count);
		TagInfo info = dataList.get(position);
		name.setText(info.getName());
		// Rank is position plus one: row 0 shows "1" and row 9 shows "10".
		count.setText(String.valueOf(position + 1));
		return convertView;
	}

	@Override
	public void setListData(List<TagInfo> list) {
		dataList = list;
	}

	@Override
	public List<TagInfo> getListData() {
		return dataList;
	}
}
