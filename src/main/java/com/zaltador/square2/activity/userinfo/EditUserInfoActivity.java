/*
 * Lets the user edit their nickname, introduction, gender, birthday, area and face picture, then
 * saves them to the server. onCreate starts GetUserInfoTask, and the success message it posts
 * reaches InnerHandler, which fills the form through initByUserInfo. The views that method fills
 * are looked up in setListener, so that lookup has to happen before the message is handled.
 * Gender, areaId and faceImgName are fields that the listeners and dialogs update, and onSaveClick
 * copies them into a UserEditInfo for EditUserInfoTask. When the save succeeds, the handler passes
 * the edited info back to the caller as the activity result and closes the screen.
 */
package com.zaltador.square2.activity.userinfo;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.login.area.AddressSettingActivity;
import com.zaltador.square2.components.CityWheellViewChooser;
import com.zaltador.square2.components.imgChoser.ImageChoser;
import com.zaltador.square2.components.imgChoser.UserFaceChooser;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.utils.SDCardFileUtil;
import com.zaltador.square2.vo.AreaInfo;
import com.zaltador.square2.vo.user.UserDetailInfo;
import com.zaltador.square2.vo.user.UserEditInfo;

import java.util.Calendar;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "EditUserInfoActivity";
	private Context ctx;
	private EditText userIntroduce;
	private EditText userName;
	private TextView birthdateText;
	private TextView areaInfoText;

	private ImageView userFace;
	/**
	 * Face file name sent on save. It keeps this default until the server reports a face other
	 * than no.jpg or no.png, or the user picks a new picture.
	 */
	private String faceImgName = "no.png";

	/**
	 * 1 means male and 0 means female, matching the radio buttons and the "0" the server uses for
	 * female. It starts as male.
	 */
	private int gender = 1;

	private UserFaceChooser choseFaceDialog;

	/**
	 * Area id sent on save. initByUserInfo treats a server area equal to this starting value as
	 * unset and leaves the area label alone.
	 */
	private String areaId = "501";
	private InnerHandler handler;
	private UserFaceHandleTask handleFacetask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getApplicationContext();
		handler = new InnerHandler(ctx);
		// The profile comes back as a message on handler, not as a return value.
		GetUserInfoTask task = new GetUserInfoTask(EditUserInfoActivity.this,
				handler);
		task.execute();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_edit_user_info_view;
	}

	@Override
	protected void initBaseView() {
		setTitlBarTitle("编 辑 资 料");
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
		Button submitBtn = setTitlBarRightBtn(
				R.drawable.square_title_bar_btn_default, this);
		submitBtn.setText("保 存");
		choseFaceDialog = new UserFaceChooser(EditUserInfoActivity.this);
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.btn_top_right:
			onSaveClick();
			break;
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.layout_user_face:
			showFaceChoser();
			break;
		case R.id.tv_birthdate:
			showDatePickerDialog();
			break;
		case R.id.layout_location:
		case R.id.tv_site:
			showCityChoserDialog();
			break;
		// The address screen receives the current areaId under "extra". It is started without a
		// request code, so no result comes back to this activity.
		case R.id.layout_address:
			it = new Intent();
			it.putExtra("extra", areaId);
			it.setClass(this, AddressSettingActivity.class);
			startActivity(it);
			break;
		}
	}
	
	@Override
	public void finish() {
		// Removes the temporary upload image. EditUserInfoTask attaches that file whenever it
		// exists, so deleting it keeps a picture left from this screen out of a later save.
		SDCardFileUtil.deleteFile(PackageParam.UploadImgFile);
		super.finish();
	}

	/**
	 * Validates the nickname first and stops with a toast if it fails; otherwise it builds the
	 * request from the form and the tracked fields. Birthday and area are read from the visible
	 * labels, so whatever the pickers last wrote is what gets sent.
	 */
	private void onSaveClick() {
		String userNameStr = userName.getText().toString();
		String errMsg = checkNickName(userNameStr);
		if (errMsg != null) {
			CommonUtil.showToast(ctx, errMsg);
			return;
		}

		UserEditInfo info = new UserEditInfo();

		String introduce = userIntroduce.getText().toString();
		// An empty introduction is sent as a single space rather than as an empty string.
		if (introduce.length() == 0) {
			introduce = " ";
		}
		info.setIntroduce(introduce);
		info.setAreaid(this.areaId);
		info.setGender(String.valueOf(gender));
		info.setUsername(userNameStr);
		info.setFace(this.faceImgName);
		info.setBirthday(birthdateText.getText().toString());
		info.setSiteInfo(areaInfoText.getText().toString());
		new EditUserInfoTask(this, handler).execute(info);
	}

	@Override
	protected void onDestroy() {
		choseFaceDialog.destory();
		super.onDestroy();
	}

	/**
	 * Returns the message to show, or null when the nickname is acceptable. Length counts UTF-16
	 * chars, so 2 to 10 passes: "ab" is accepted, while "a" and an 11-character name are rejected.
	 * The empty check comes first so it gets its own message.
	 */
	private String checkNickName(String input) {
		int len = input.length();
		if (len == 0) {
			return "请设置您的呢称";
		}
		if (len < 2) {
			return "请输入两位长度以上的呢称";
		}
		if (len > 10) {
			return "您输入的呢称超长了哦~";
		}
		return null;
	}

	/**
	 * Besides wiring the listeners, this method looks up the view fields that the other methods
	 * use, so it must run before any of them.
	 */
	@Override
	protected void setListener() {
		RadioGroup rg = (RadioGroup) findViewById(R.id.radio_group_gender);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_male) {
					gender = 1;
				} else if (checkedId == R.id.rb_female) {
					gender = 0;
				}
			}
		});

		findViewById(R.id.layout_user_face).setOnClickListener(this);
		findViewById(R.id.layout_address).setOnClickListener(this);
		findViewById(R.id.layout_location).setOnClickListener(this);

		areaInfoText = (TextView) findViewById(R.id.tv_site);
		areaInfoText.setOnClickListener(this);
		userFace = (ImageView) findViewById(R.id.iv_user_face);
		userIntroduce = (EditText) findViewById(R.id.et_intorduce);
		userName = (EditText) findViewById(R.id.et_user_name);
		birthdateText = (TextView) findViewById(R.id.tv_birthdate);
		birthdateText.setOnClickListener(this);
		birthdateText.setText(getDateToday());
	}

	/**
	 * Builds today's date as year-month-day with zero padding. Calendar.MONTH is zero-based, so 1
	 * is added first; a month value of 2 then becomes "02", and day 7 becomes "07".
	 */
	private String getDateToday() {
		Calendar calendar = Calendar.getInstance();
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		String monthDate;
		if (month < 10) {
			monthDate = "0" + month;
		} else {
			monthDate = String.valueOf(month);
		}
		String date;
		if (dayOfMonth < 10) {
			date = "0" + dayOfMonth;
		} else {
			date = String.valueOf(dayOfMonth);
		}
		return new StringBuilder().append(calendar.get(Calendar.YEAR))
				.append("-").append(monthDate).append("-").append(date)
				.toString();
	}

	/**
	 * Fills the form from the server profile. Only a non-default face is loaded, with the loader's
	 * memory cache turned off, and that name becomes faceImgName.
	 */
	protected void initByUserInfo(UserDetailInfo info) {
		String filename = info.getFaceUrl();
		boolean isNoJpg = filename.equals("no.jpg");
		boolean isNoPng = filename.equals("no.png");

		// Default face names are not loaded from the server
		if (!isNoJpg && !isNoPng) {
			UserFaceLoader loader = new UserFaceLoader(ctx,
					UserFaceType.Small);
			loader.notUseMemoryCache();
			loader.setViewImage(userFace, filename, R.drawable.img_user_face_small);
			this.faceImgName = filename;
		}
		String introduce = info.getIntroduce();
		if (introduce != null && introduce.length() > 0) {
			// The literal text "null" from the server is shown as an empty field.
			if (introduce.equals("null")) {
				introduce = "";
			}
			userIntroduce.setText(introduce);
		}
		String username = info.getUserName();
		if (username != null) {
			userName.setText(username);
		}
		// Only the female case is applied; otherwise the male button and gender 1 stay as they
		// are.
		if (info.getGender().equals("0")) {
			RadioButton femaleGender = (RadioButton) findViewById(R.id.rb_female);
			femaleGender.setChecked(true);
			this.gender = 0;
		}
		// An area id equal to the current areaId, initially "501", leaves the label unchanged. Any
		// other id sets the label to province-city and adopts that id.
		if (!info.getAreaid().equals(this.areaId)) {
			String areaname = new StringBuilder()
					.append(info.getProvince()).append("-")
					.append(info.getCity()).toString();
			areaInfoText.setText(areaname);
			this.areaId = info.getAreaid();
		}
		String birthday = info.getBirthday();
		if (birthday != null) {
			birthdateText.setText(birthday);
		}
	}

	/**
	 * Only the two success codes are acted on here; any other code falls through the switch with
	 * no effect.
	 */
	private class InnerHandler extends BaseHandler {
		public InnerHandler(Context ct) {
			super(ct);
		}

		@Override
		public void handleSelfMsg(Message msg) {
			switch (msg.what) {
			case App.GetUserInfoSucc:
				if (msg.obj != null) {
					UserDetailInfo info = (UserDetailInfo) msg.obj;
					initByUserInfo(info);
				}
				break;
			case App.EditUserInfoSucc:
				CommonUtil.showToast(ctx, "更新用户信息成功！");
				UserEditInfo info = null;
				if (msg.obj != null){
					info = (UserEditInfo) msg.obj;
				}
				Intent i = new Intent();
				// info is null if the message carried none. The caller receives it under "extra"
				// with the result code App.Result_Edit_User_Info.
				i.putExtra("extra", info);
				setResult(App.Result_Edit_User_Info, i);
				finish();
				break;
			}
		}

		@Override
		public void failMsgCallback() {
		}
	}

	/**
	 * 裁切用户头像
	 */
	private void showFaceChoser() {
		choseFaceDialog
				.showChoseModeDialog(new UserFaceChooser.OnChooseUserImageListener() {

					@Override
					public void onChosed(String name, Bitmap face) {
						handlerImgChosed(name, face);
					}

				});
	}

	/**
	 * Starts processing of the chosen bitmap for the userFace view and records the file name to
	 * send on save. When called from onActivityResult the name is "", so faceImgName becomes
	 * empty.
	 */
	private void handlerImgChosed(String filename, Bitmap photo) {
		handleFacetask = new UserFaceHandleTask(
				EditUserInfoActivity.this, handler,
				userFace);
		handleFacetask.execute(photo);
		this.faceImgName = filename;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are forwarded, both to the face chooser and to the superclass; a
		// cancelled result is dropped entirely. Only the bitmap callback acts, and the path
		// callback does nothing.
		if (resultCode == RESULT_OK) {
			choseFaceDialog.onActivityResult(requestCode, data,
					new ImageChoser.ImageChosedListener() {

						@Override
						public void onResult(String path) {
						}

						@Override
						public void onResult(Bitmap photo) {
							handlerImgChosed("", photo);
						}
					});
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The picker opens at today. A date after today is rejected with a toast and leaves the label
	 * unchanged.
	 */
	private void showDatePickerDialog() {
		Calendar calendar = Calendar.getInstance();
		final int nYear = calendar.get(Calendar.YEAR);
		final int nMonth = calendar.get(Calendar.MONTH);
		final int nDay = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				// Compares the year, then the month, then the day against today. For example, the
				// same year and month with a day one past today fails only the third test.
				if (year > nYear || (year == nYear && month > nMonth)
						|| (year == nYear && month == nMonth && dayOfMonth > nDay)) {
					CommonUtil.showToast(ctx, "请选择正确的出生日期");
				} else {
					String monthDate;
					// The picker's month is zero-based, so 1 is added before padding.
					if (month + 1 < 10) {
						monthDate = "0" + (month + 1);
					} else {
						monthDate = String.valueOf(month + 1);
					}
					String date;
					if (dayOfMonth < 10) {
						date = "0" + dayOfMonth;
					} else {
						date = String.valueOf(dayOfMonth);
					}
					String birthday = new StringBuilder().append(year)
							.append("-").append(monthDate).append("-")
							.append(date).toString();
					birthdateText.setText(birthday);
				}
			}

		};
		DatePickerDialog dialog = new DatePickerDialog(this, listener, nYear,
				nMonth, nDay);
		dialog.show();
	}

	private void showCityChoserDialog() {
		final CityWheellViewChooser choser = new CityWheellViewChooser(this);
		choser.initChooserView(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The label is written as the province alone, or as province-city when a city is
				// chosen. A province of type 2 supplies the id itself; otherwise the city's id is
				// used.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					AreaInfo city = choser.getCity();
					AreaInfo province = choser.getProvince();
					String label = province.getName();
					if (city != null) {
						label = label + "-" + city.getName();
					}
					areaInfoText.setText(label);

					if (province.getAtype() == 2) {
						areaId = String.valueOf(province.getId());
					} else {
						areaId = String.valueOf(city.getId());
					}
				}
				// The dialog is dismissed for every button, not only the positive one.
				dialog.dismiss();
			}
		});

		// Preselects the wheels from the current label when it has the province-city form, so
		// "A-B" opens at A and B. A label without a dash opens with no preselection.
		String areaStr = areaInfoText.getText().toString();
		if (areaStr.contains("-") == true) {
			String areas[] = areaStr.split("-");
			if (areas.length > 1) {
				choser.showDialog(areas[0], areas[1]);
				return;
			}
		}
		choser.showDialog(null, null);
	}

}
