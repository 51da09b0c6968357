/*
 * Opens the profile of the user stored in the clicked view's tag. It does nothing when no user is
 * logged in.
 */
package com.zaltador.square2.activity.listener;

import android.content.Intent;
import android.view.View;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.userinfo.profile.ProfileActivity;
import com.zaltador.square2.vo.user.UserInfo;

public class UserFaceClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		if (!App.Config.IsLogined)
			return;

		Intent intent = new Intent();
		// The view's tag must hold a UserInfo, or this cast throws a ClassCastException.
		intent.putExtra("extra", (UserInfo)v.getTag());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(v.getContext(), ProfileActivity.class);
		v.getContext().startActivity(intent);
	}

}
