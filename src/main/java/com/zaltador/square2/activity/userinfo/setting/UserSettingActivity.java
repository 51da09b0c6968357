/*
 * Settings screen for query frequency, sound, uploaded image quality, cache clearing, logout,
 * update checks, and the feedback, app recommendation and guide screens. The overridden hooks give
 * BaseActivity the layout (getMainContentLayout), view binding with current values from App.Config
 * (initBaseView) and listener wiring (setListener). Every click ends in onClick, which dispatches
 * on the view id. Each setting change updates the matching App.Config field and writes the same
 * value through SharePrefHelper under a fixed key, so the live config and the stored preferences
 * stay in step.
 */
package com.zaltador.square2.activity.userinfo.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.guide.GuideActivity;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.update.Update;
import com.zaltador.square2.utils.CommonUtil;

public class UserSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout btnClearCache;
	private RelativeLayout btnQryFrequency;
	private RelativeLayout btnImgControl;
	private TextView btnFeedback;
	private TextView btnAppsRecommand;
	private TextView btnLogout;
	private TextView btnCheckUpdate;
	private TextView btnGuide;
	private CheckBox btnSoundControl;

	private TextView frequencyText;
	private TextView imgQuanityText;
	private TextView imgQuanityDeatil;
	/**
	 * Labels for the frequency dialog, index-aligned with freqTimes.
	 */
	private String[] freqItem = null;

	/**
	 * Numeric frequency values; the same index in freqItem is the label, so both resource arrays
	 * must have equal length and matching order or the lookups below go out of step or out of
	 * bounds.
	 */
	private int[] freqTimes = null;
	/**
	 * Index of the current frequency choice, used both to preselect the dialog item and to pick
	 * the shown label.
	 */
	private int freqChosedId;
	/**
	 * Three labels used by index: 0 auto, 1 high, 2 low.
	 */
	private String[] imgQuanityItem = null;
	/**
	 * Created on the first clear-cache click and reused after that.
	 */
	private CleanFileCache cacheCleaner;

	private SharePrefHelper pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the listeners and change handlers read pref; view binding in initBaseView does not
		// need it.
		pref = SharePrefHelper.getInstance(ctx);
	}

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_user_setting_view;
	}

	@Override
	protected void initBaseView() {
		setTitlBarTitle("设 置");
		// Passing this routes the left title-bar button into onClick, where the btn_top_left case
		// closes the screen.
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
		btnClearCache = (RelativeLayout) findViewById(R.id.tv_clear_cache);
		btnFeedback = (TextView) findViewById(R.id.tv_feedback);
		btnLogout = (TextView) findViewById(R.id.tv_logout);
		btnCheckUpdate = (TextView) findViewById(R.id.tv_checkupdate);
		btnGuide = (TextView) findViewById(R.id.tv_guide);
		btnAppsRecommand = (TextView) findViewById(R.id.tv_app_recommand);

		// Both arrays must be loaded before getTimeItemId runs, since it searches freqTimes and
		// its result indexes freqItem.
		freqItem = ctx.getResources().getStringArray(
				R.array.fretch_frequency_str);
		freqTimes = ctx.getResources()
				.getIntArray(R.array.fretch_frequency_num);
		btnQryFrequency = (RelativeLayout) findViewById(R.id.layout_qry_frequency);
		frequencyText = (TextView) btnQryFrequency
				.findViewById(R.id.tv_frequency);
		freqChosedId = getTimeItemId();
		frequencyText.setText(freqItem[freqChosedId]);

		btnSoundControl = (CheckBox) findViewById(R.id.btn_sound_control);
		btnSoundControl.setChecked(App.Config.SoundEnable);

		btnImgControl = (RelativeLayout) findViewById(R.id.layout_set_img_quanity);
		imgQuanityItem = ctx.getResources().getStringArray(
				R.array.img_quanity_control);
		imgQuanityText = (TextView) btnImgControl.findViewById(R.id.tv_quanity);
		imgQuanityDeatil = (TextView) btnImgControl.findViewById(R.id.tv_detail);
		// Two flags encode three states. Auto is tested first, so it wins if both are true, and
		// neither set means low quality.
		if (App.Config.IsImgAutoQuanity) {
			imgQuanityText.setText(imgQuanityItem[0]);
			imgQuanityDeatil.setText(R.string.square_img_quanity_auto);
		} else if (App.Config.IsImgHightQuanity) {
			imgQuanityText.setText(imgQuanityItem[1]);
			imgQuanityDeatil.setText(R.string.square_img_quanity_hight);
		} else {
			imgQuanityText.setText(imgQuanityItem[2]);
			imgQuanityDeatil.setText(R.string.square_img_quanity_less);
		}
	}

	/**
	 * Linear search for App.Config.Frequency in freqTimes, returning the matching index. An
	 * unmatched value falls back to 0, so the first label is shown. For example, with values {5,
	 * 15, 30}, a Frequency of 15 gives 1 and a Frequency of 20 gives 0.
	 */
	private int getTimeItemId() {
		int len = freqTimes.length;
		int i = 0;
		for (i = 0; i < len; i++) {
			if (App.Config.Frequency == freqTimes[i]) {
				return i;
			}
		}
		return 0;
	}

	@Override
	protected void setListener() {
		btnClearCache.setOnClickListener(this);
		btnQryFrequency.setOnClickListener(this);
		btnFeedback.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		btnImgControl.setOnClickListener(this);
		btnCheckUpdate.setOnClickListener(this);
		btnGuide.setOnClickListener(this);
		btnAppsRecommand.setOnClickListener(this);
		
		btnSoundControl
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The stored value and the live flag are updated together on every toggle.
						pref.writeData("Sound_control", isChecked);
						App.Config.SoundEnable = isChecked;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.tv_feedback:
			startNextActivity(FeedbackActivity.class);
			break;
		case R.id.tv_app_recommand:
			startAppsRecoActivity();
			break;
		case R.id.tv_clear_cache:
			// Lazy creation keeps a single cleaner per screen instance.
			if (cacheCleaner == null)
				cacheCleaner = new CleanFileCache(ctx);
			cacheCleaner.clean();
			break;
		case R.id.layout_qry_frequency:
			onFrequencyClick();
			break;
		case R.id.tv_logout:
			onLogoutClick();
			break;
		case R.id.layout_set_img_quanity:
			onSetImgQuanityClick();
			break;
		case R.id.tv_checkupdate:
			onCheckUpdateClick();
			break;
		case R.id.tv_guide:
			startGuideActivity();
			break;
		default:
			break;
		}
	}

	private void startAppsRecoActivity() {
		Intent i = new Intent();
		i.setClass(this, AppsRecoActivity.class);
		startActivity(i);
	}

	/**
	 * 选择查询频率
	 */
	private void onFrequencyClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("选择时间间隔");
		// Choosing an item applies it at once and closes the dialog; there is no confirm step,
		// only cancel.
		builder.setSingleChoiceItems(freqItem, freqChosedId,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						onFrequencyChange(whichButton);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss(); // 将对话框关闭
			}
		});
		builder.create().show();
	}

	private void onFrequencyChange(int which) {
		// Keeping the index means the next dialog preselects what the label now shows.
		freqChosedId = which;
		frequencyText.setText(freqItem[freqChosedId]);
		// The stored value is the numeric entry from freqTimes, not the label text.
		int min = freqTimes[freqChosedId];
		// 把所选择的频率写进配置文件保存
		pref.writeData("QryFrequency", min);

		App.Config.Frequency = min;
	}

	private void onLogoutClick() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("确定要退出登录吗？")
				.setPositiveButton("确认",

						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								doLogout();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	private void doLogout() {
		// The thread sends the Logout broadcast once the login data is cleared.
		new LoginOutThread(ctx).start();
		// finish runs right after the thread starts, without waiting for it to complete.
		finish();
	}

	private void onSetImgQuanityClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("上传图片设置");
		// The current choice is marked: 0 auto, 1 high, 2 low, as in onImgQuanityChange.
		builder.setSingleChoiceItems(imgQuanityItem, App.Config.IsImgAutoQuanity ? 0
				: App.Config.IsImgHightQuanity ? 1 : 2,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						onImgQuanityChange(whichButton);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss(); // 将对话框关闭
			}
		});
		builder.create().show();
	}

	/**
	 * Any index other than 0 or 1 is treated as low quality. Both flags are set on every path, so
	 * a combination like both true cannot survive a change.
	 */
	private void onImgQuanityChange(int chosedId) {
		if (chosedId == 0) {
			App.Config.IsImgAutoQuanity = true;
			App.Config.IsImgHightQuanity = false;
			imgQuanityText.setText(imgQuanityItem[0]);
			imgQuanityDeatil.setText(R.string.square_img_quanity_auto);
		} else if (chosedId == 1) {
			App.Config.IsImgAutoQuanity = false;
			App.Config.IsImgHightQuanity = true;
			imgQuanityText.setText(imgQuanityItem[1]);
			imgQuanityDeatil.setText(R.string.square_img_quanity_hight);
		} else {
			App.Config.IsImgAutoQuanity = false;
			App.Config.IsImgHightQuanity = false;
			imgQuanityText.setText(imgQuanityItem[2]);
			imgQuanityDeatil.setText(R.string.square_img_quanity_less);
		}

		// The two flags use separate keys; read back with the precedence used in initBaseView,
		// they reproduce the chosen option.
		pref.writeData("img_auto_quanity",
				App.Config.IsImgAutoQuanity);
		pref.writeData("img_hight_quanity",
				App.Config.IsImgHightQuanity);
	}

	private void onCheckUpdateClick() {
		CommonUtil.showToast(ctx, "检查更新中...");
		// A new Update bound to this activity is built on every click.
		Update up = new Update(this);
		up.checkUpdate(null, true, true);
	}

	private void startGuideActivity() {
		Intent i = new Intent();
		i.setClass(this, GuideActivity.class);
		i.putExtra("extra_guide_setting", "extra_guide_setting");
		startActivity(i);
	}
}
