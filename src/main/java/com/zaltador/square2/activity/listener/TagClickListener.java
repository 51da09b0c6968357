/*
 * Opens the related-tag screen for a tapped TextView. The tag is rebuilt from the view itself: the
 * view id, as a string, becomes the tag id, and the view's tag object becomes the name.
 */
package com.zaltador.square2.activity.listener;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltador.square2.activity.relateTagList.RelateTagActivity;
import com.zaltador.square2.vo.tag.TagInfo;

public class TagClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		TextView tv = (TextView) v;

		TagInfo tag = new TagInfo();
		tag.setId(String.valueOf(tv.getId()));
		tag.setName(String.valueOf(tv.getTag()));

		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClass(v.getContext(), RelateTagActivity.class);
		i.putExtra("extra", tag);

		v.getContext().startActivity(i);
	}

}
