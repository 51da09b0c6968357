/*
 * Opens the picture browser for the string held in the clicked view's tag, passed as "extra".
 */
package com.zaltador.square2.activity.listener;

import android.content.Intent;
import android.view.View;

import com.zaltador.square2.activity.picture.PictureBrowserActivity;

public class SquareImgClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("extra",
				(String) v.getTag());
		// NEW_TASK is set so the activity can be started from whatever context the view holds.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(v.getContext(), PictureBrowserActivity.class);
		v.getContext().startActivity(intent);
	}

}
