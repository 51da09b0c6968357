/*
 * Collects profile details after sign-up: face image, gender, birthday and area. It submits them
 * with EditUserInfoTask and, on EditUserInfoSucc, opens FollowRecommendActivity. The area starts
 * from a located city stored in preferences when the area lookup finds it, and the birthday starts
 * as today's date. The face comes from UserFaceChooser, and images returned through
 * onActivityResult are processed by UserFaceHandleTask. A Result_Signup_Succ from a child screen,
 * or ResultAppExit from the back key, is set as this screen's result before it closes.
 */
package com.zaltador.square2.activity.login;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.follow.FollowRecommendActivity;
import com.zaltador.square2.activity.login.area.AddressSettingActivity;
import com.zaltador.square2.activity.userinfo.EditUserInfoTask;
import com.zaltador.square2.activity.userinfo.UserFaceHandleTask;
import com.zaltador.square2.components.CityWheellViewChooser;
import com.zaltador.square2.components.imgChoser.ImageChoser;
import com.zaltador.square2.components.imgChoser.UserFaceChooser;
import com.zaltador.square2.db.dao.AreaDao;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.AreaInfo;
import com.zaltador.square2.vo.user.UserEditInfo;

import java.util.Calendar;

public class UserFaceActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	private Context ctx;
	private UserFaceChooser choseFacedialog;
	private ImageView userFace = null;
	/**
	 * "no.png" marks that no face has been chosen; checkInformation blocks saving while the value
	 * is unchanged.
	 */
	private String faceImgName = "no.png";
	private TextView locationEdit;
	private TextView dateEdit;
	private String birthday;
	/**
	 * Kept as text; null or empty means no area, which also blocks saving.
	 */
	private String areaId;
	/**
	 * 1 for the male button and 0 for any other choice; it starts at 1 before any selection.
	 */
	private int gender = 1;
	private Handler handler;
	private Calendar calendar;
	private UserFaceHandleTask handleFacetask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler, toasts, preferences and the recommend intent use the application context
		// kept here.
		this.ctx = getApplicationContext();
		handler = new InnerHandler(ctx);
	}
	@Override
	protected int getMainContentLayout() {
		return R.layout.square_set_user_face;
	}

	@Override
	protected void initBaseView() {
		setTitlBarTitle("完善资料");
		setTitlBarRightBtn("下一步", this);
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
		
		choseFacedialog = new UserFaceChooser(this);
		userFace = (ImageView) findViewById(R.id.iv_user_face);
		locationEdit = (TextView) findViewById(R.id.tv_site);
		dateEdit = (TextView) findViewById(R.id.birthdate_edit);
		
		// Must run after locationEdit is looked up, since it writes the label.
		setDefaultArea();//设置默认位置
		
		birthday = getDateToday();//设置默认生日为今天
		dateEdit.setText(birthday);
	}
	
	private void setDefaultArea(){
		SharePrefHelper prefHelper = SharePrefHelper.getInstance(ctx);
		//尝试读取系统定位的地址
		String areaName = prefHelper.readData("locate_area_name",null);
		// When the stored name is found in the area table, areaId becomes that row's id. When the
		// name is stored but the lookup fails, areaId keeps the stored locate_area_id ("" if
		// absent) while the label asks for a choice.
		if(areaName != null ){//如果定位到坐标，设置地区值
			areaId = prefHelper.readData("locate_area_id", "");
			AreaInfo areaInfo = getCityInfo(areaName);
			if(areaInfo != null){
				locationEdit.setText(areaInfo.getProvinceName() + "-" + areaInfo.getName());
				areaId = String.valueOf(areaInfo.getId());
			}else{
				setDefaultCity();
			}
		}else {//否则设置默认地区值
			setDefaultCity();
		}
	}
	private void setDefaultCity(){
		locationEdit.setText("请选择");
	}
	
	private AreaInfo getCityInfo(String city){
		AreaDao dao = new AreaDao(this);
		// The located name is passed to getCityInfoById; null means no match.
		return dao.getCityInfoById(city);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the chooser before the base class tears down.
		choseFacedialog.destory();
		super.onDestroy();
	}

	@Override
	protected void setListener() {
		RadioGroup group = (RadioGroup) findViewById(R.id.radio_group_gender);
		group.setOnCheckedChangeListener(this);
		findViewById(R.id.layout_user_face).setOnClickListener(this);
		findViewById(R.id.layout_birthdate).setOnClickListener(this);
		findViewById(R.id.layout_location).setOnClickListener(this);
		findViewById(R.id.layout_address).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_right:
			onSaveInformation();
			break;
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.layout_user_face:
			showFaceChoser();
			break;
		case R.id.layout_birthdate:
			showDatePickerDialog();
			break;
		case R.id.layout_location:
			showCityChoserDialog();
			break;
		case R.id.layout_address:
			setAreaActivity();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press (repeat count 0) exits with ResultAppExit instead of a plain finish,
		// and SignInActivity forwards that code to its caller; repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackClick();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void goRecoFollow(){
		Intent intent = new Intent();
		intent.setClass(ctx, FollowRecommendActivity.class);
		startActivityForResult(intent, App.NormalRequest);
	}
	
	private void onBackClick(){
        setResult(App.ResultAppExit);
        finish();
	}
	
	private void onSaveInformation(){
		String msg = checkInformation();
		if(msg != null){
			CommonUtil.showToast(ctx, msg);
		}else{
			onSaveInfo();
		}
	}
	
	private void onSaveInfo(){
		//对信息的存储
		UserEditInfo info = new UserEditInfo();
		// faceImgName is a path from the chooser, or empty after a returned photo has been
		// processed.
		info.setFace(faceImgName);
		info.setGender(String.valueOf(gender));
		info.setAreaid(areaId);
		info.setBirthday(birthday);
		new EditUserInfoTask(this, handler).execute(info);
	}
	
	private String checkInformation(){
		// Face is checked first, then area; birthday always has a value because it defaults to
		// today, and gender defaults to 1.
		if(faceImgName.equals("no.png")){
			return "请设置头像！";
		}else if(areaId == null || areaId.equals("")){
			return "请设置所在地！";
		}
		return null;
	}
	
	private void showFaceChoser(){
		choseFacedialog.showChoseModeDialog(new UserFaceChooser.OnChooseUserImageListener() {
			
			@Override
			public void onChosed(String filePath, Bitmap bitmap) {
				// Any chosen path replaces "no.png", which lets the save check pass.
				faceImgName = filePath;
				userFace.setImageBitmap(bitmap);
				userFace.invalidate();
			}
		});
	}
	
	private void showDatePickerDialog(){
		calendar = Calendar.getInstance();
		final int nYear = calendar.get(Calendar.YEAR);//获取当前的年月日
		final int nMonth = calendar.get(Calendar.MONTH);
		final int nDay = calendar.get(Calendar.DAY_OF_MONTH);
		Dialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			
			/**
			 * month 比实际月份小 1
			 */
			@Override
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				// Rejects dates after today by comparing the year, then the zero-based month, then
				// the day against the values read when the dialog opened.
				if(year > nYear || (year == nYear && month > nMonth) || 
						(year == nYear && month == nMonth && dayOfMonth > nDay)){
					CommonUtil.showToast(ctx, "请选择正确的出生日期");
	        	} else {
	                //实际月份 month + 1
	                String monthDate = (month + 1 < 10) ? ("0" + (month + 1)) : String.valueOf(month + 1);
	                String date = (dayOfMonth < 10) ? ("0" + dayOfMonth) : String.valueOf(dayOfMonth);
	                // For example, year 1990, month 2 and day 5 give "1990-03-05", since the month
	                // is zero-based and both parts are padded to two digits.
	                birthday = year + "-" + monthDate + "-" + date;
	                dateEdit.setText(birthday);
	            }
				
			}
		}, nYear, nMonth, nDay);
		dialog.show();
	}
	
	private String getDateToday(){
		calendar = Calendar.getInstance();
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        //实际月份 month + 1
        int month = calendar.get(Calendar.MONTH) + 1;
        // Uses the same yyyy-MM-dd padding as the date picker, so the first of January gives month
        // "01" and day "01".
        String monthDate = (month < 10) ? ("0" + month) : String.valueOf(month);
        String date = (dayOfMonth < 10) ? ("0" + dayOfMonth) : String.valueOf(dayOfMonth);
        StringBuilder builder = new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR)).append("-");
        builder.append(monthDate).append("-");
        builder.append(date);
        return builder.toString();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child that finished sign-up passes its result straight up. This check and the next are
		// independent, so a RESULT_OK result still reaches the face chooser.
		if(resultCode == App.Result_Signup_Succ){
			setResult(resultCode);
			finish();
		}
		if(resultCode == Activity.RESULT_OK){
			choseFacedialog.onActivityResult(requestCode, data, new ImageChoser.ImageChosedListener() {
				@Override
				public void onResult(Bitmap photo) {
					// The photo is processed by UserFaceHandleTask into userFace; clearing
					// faceImgName moves it off "no.png", so the save check passes with an empty
					// face name.
					handleFacetask = 
							new UserFaceHandleTask(UserFaceActivity.this, handler, userFace);
					handleFacetask.execute(photo);
					faceImgName = "";//如果生成了一个新头像，则将本地存储文件名设置为空；
				}
				
				@Override
				public void onResult(String photoPath) {
					
				}
			});
			// The base class sees the result only in the RESULT_OK case.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private class InnerHandler extends BaseHandler{

		public InnerHandler(Context context) {
			super(context);
		}

		@Override
		public void handleSelfMsg(Message msg) {
			switch (msg.what) {
				// Success moves on to recommendations, and that screen's result comes back through
				// onActivityResult.
				case App.EditUserInfoSucc: 
					CommonUtil.showToast(ctx, "个人资料完善成功！");
					goRecoFollow();
					break;
				default:
					break;
			}
		}

		@Override
		public void failMsgCallback() {
		}
		
	}
	
	protected void doSaveImgSucc(){
		// Result_Signup_Succ tells the caller that sign-up is complete.
		setResult(App.Result_Signup_Succ);
		finish();
	}
	
	private void setAreaActivity(){
		Intent intent = new Intent();
		// The current area id, which may be null, goes to AddressSettingActivity as "extra"; its
		// result comes back through onActivityResult.
		intent.putExtra("extra", areaId);
		intent.setClass(this, AddressSettingActivity.class);
		startActivityForResult(intent, App.NormalRequest);
	}
	
	private void showCityChoserDialog(){
		final CityWheellViewChooser choser = new CityWheellViewChooser(this);
		choser.initChooserView(new DialogInterface.OnClickListener() {
    		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button updates the label and areaId, but every button
				// dismisses the dialog.
				if(which == DialogInterface.BUTTON_POSITIVE){
					AreaInfo city = choser.getCity();
					AreaInfo province = choser.getProvince();
					locationEdit.setText(province.getName() + "-" +
							city.getName());
					// Provinces of atype 2 store the province's own id rather than the city's; the
					// label shows province and city either way.
					if(province.getAtype() == 2){// 如果是直辖市
						areaId = String.valueOf(province.getId());
					}else{
						areaId = String.valueOf(city.getId());
					}
				}
				dialog.dismiss();
			}
		});
		choser.showDialog(null,null);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than rb_male maps to 0.
		if(checkedId == R.id.rb_male){
			gender = 1;
		}else{
			gender = 0;
		}
	}
}
