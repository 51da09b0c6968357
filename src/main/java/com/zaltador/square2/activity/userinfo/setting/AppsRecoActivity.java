/*
 * Fills the base screen with a title, a back button that finishes the activity, and a centred text
 * saying that no recommended apps are available.
 */
package com.zaltador.square2.activity.userinfo.setting;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;

/**
 * App recommendations. They came from an advertising service that is not part of this app, so
 * the screen only says that there are none.
 */
public class AppsRecoActivity extends BaseActivity {

	@Override
	protected int getMainContentLayout() {
		// No layout resource id is given; initBaseView supplies the content as a view instead.
		return 0;
	}

	@Override
	protected void initBaseView() {
		setTitlBarTitle("应用推荐");
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back,
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		TextView empty = new TextView(this);
		empty.setGravity(Gravity.CENTER);
		empty.setText("暂无推荐应用");
		setMainContent(empty);
	}

	@Override
	protected void setListener() {
	}
}
