/*
 * List adapter that shows each TagInfo's name in a TextView built in code, and stores the tag's id
 * as the view tag. The list is replaced as a whole by setListData, and callers must call
 * notifyDataSetChanged themselves.
 */
package com.zaltador.square2.activity.groupDetail;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.vo.tag.TagInfo;

import java.util.List;

public class GroupTagsAdapter extends CustomBaseAdapter<TagInfo> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only its text and tag are reset below.
		if (convertView == null) {
			convertView = newTextView(parent.getContext());
		}

		TagInfo info = (TagInfo) getItem(position);
		TextView tv = (TextView) convertView;
		tv.setText(info.getName());
		// The tag id travels with the row, so later code can read it from the view.
		tv.setTag(info.getId());
		return convertView;
	}

	private TextView newTextView(Context ctx) {
		TextView tv = new TextView(ctx);
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// Padding is given in pixels, while the text size below is 14sp.
		tv.setPadding(10, 16, 6, 16);
		tv.setGravity(Gravity.LEFT);
		tv.setTextColor(ctx.getResources().getColor(R.color.square_content_text));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		return tv;
	}

	@Override
	public void setListData(List<TagInfo> list) {
		// Stores the caller's list reference without notifying observers.
		dataList = list;
	}

	@Override
	public List<TagInfo> getListData() {
		return dataList;
	}
}
