/*
 * Drives email sign-up: it validates the account, password and nickname fields and runs
 * SignInTask, and when the handler gets RegSucc it runs AuthorizeTask with the same field values.
 * When the handler then gets LoginSucc, this screen opens UserFaceActivity for a result. Each
 * field is checked when it loses focus, and all are checked again on submit, from the button or
 * the keyboard's go or enter action. Both tasks report back through the shared InnerHandler, so
 * the order of steps follows those message codes. Whatever result UserFaceActivity returns is
 * passed up unchanged and this screen closes.
 */
package com.zaltador.square2.activity.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.login.autoMail.AutoMailAdapter;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.user.UserRegInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

public class SignInActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener{
	private InnerHandler handler;
	private String passportUrl = null;
	private AutoCompleteTextView accountIn = null;
	private EditText passwdIn = null;
	private EditText nickNameIn = null;
	private Button btnEdit = null;
	private CheckBox agreementCheckbox = null;
	private int areaId = -1;
	private int gender = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The agreement link opens this string as a URI in whatever app handles ACTION_VIEW.
        passportUrl = getString(R.string.square_treaty);
		handler = new InnerHandler(ctx);
		CommonUtil.hideInputWindow(getWindow());
	}
	
	@Override
	protected int getMainContentLayout() {
		return R.layout.square_signin_view;
	}
	
	@Override
	protected void initBaseView() {
		setTitlBarTitle("注册");
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
	}

	@Override
	protected void setListener() {
		accountIn = (AutoCompleteTextView) findViewById(R.id.et_account);
		accountIn.setOnFocusChangeListener(this);
		// Email suggestions for the account field come from this string array, given to
		// AutoMailAdapter.
		String[] names = ctx.getResources().getStringArray(R.array.auto_mail_names);
		if (names != null) {
			List<String> list = Arrays.asList(names);
			AutoMailAdapter adapter = new AutoMailAdapter(ctx, list);
			accountIn.setAdapter(adapter);
		}
		
		passwdIn = (EditText) findViewById(R.id.et_pwd);
		passwdIn.setOnFocusChangeListener(this);
		// Only the password field listens for editor actions, so the go key submits from there.
		passwdIn.setOnEditorActionListener(this);
		nickNameIn = (EditText) findViewById(R.id.et_nick_name);
		nickNameIn.setOnFocusChangeListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		agreementCheckbox = (CheckBox) findViewById(R.id.agreement_check);
		findViewById(R.id.agreement_read).setOnClickListener(this);
	}
	
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String msg = null;
		// Validation runs only when a field loses focus, and a field that returns no message shows
		// no toast.
		if(!hasFocus){
			switch (v.getId()) {
			case R.id.et_account:
				msg = checkAccount(accountIn.getText().toString());
				break; 
			case R.id.et_pwd:
				msg = checkPasswd(passwdIn.getText().toString());
				break;
			case R.id.et_nick_name:
				msg = checkNickName(nickNameIn.getText().toString());
				break;
			}
			if(msg != null){
				CommonUtil.showToast(getApplicationContext(), msg);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_next:
			onSignInClick();
			break;
			case R.id.agreement_read:
				//打开用户协议
				Uri url = Uri.parse(passportUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
				startActivity(intent);
				break;
		default:
			break;
		}
	}
	
	private void onSignInClick() {
		// Analytics events and the clearing of the stored accesstoken and sessionId happen only
		// after validation passes, so a rejected form leaves earlier session values in place.
		if(checkBeforeSignIn()){
			MobclickAgent.onEvent(ctx, "square_user_signup", "广场用户注册");
            MobclickAgent.onEvent(ctx, "square_user_login", "广场用户登陆");
			SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
			pref.writeData("accesstoken", "");
			pref.writeData("sessionId", "");
			signInAction();
		}
	}
	
	/**
	 * Returns an error message, or null when valid; empty input gets its own message before the
	 * format check runs.
	 */
	private String checkAccount(String input){
		if(input.length() == 0){
			return "请输入您的邮箱账号";
		}else if(!CommonUtil.isEmailAddress(input)){
			return "您输入的邮箱账号格式有误";
		}else{
			return null;
		}
	}
	
	/**
	 * Only length is checked: 0 characters and 1 to 5 characters give different messages, and 6 or
	 * more pass, so "abc123" returns null.
	 */
	private String checkPasswd(String input){
		if(input.length() == 0){
			return "请设置您的密码";
		}else if(input.length() < 6){
			return "请输入六位长度以上的密码";
		}else{
			return null;
		}
	}
	
	/**
	 * Accepts 2 to 10 characters inclusive; "a" is too short and an 11-character name is too long.
	 */
	private String checkNickName(String input){
		if(input.length() == 0){
			return "请设置您的呢称";
		}else if(input.length() < 2){
			return "请输入两位长度以上的呢称";
		}else if(input.length() > 10){
			return "您输入的呢称太长了";
		}else{
			return null;
		}
	}

	/**
	 * 检查账号密码是否满足注册要求
	 * @return 检查通过返回true, 否则返回	false
	 */
	private boolean checkBeforeSignIn(){
		// Checks stop at the first failing field, so only one message is shown. An unticked
		// agreement box replaces any earlier message, so it is the one reported even when a field
		// is also wrong.
		String msg = checkAccount(accountIn.getText().toString());
		if(msg == null){
			msg = checkPasswd(passwdIn.getText().toString());
		}
		
		if(msg == null){
			msg = checkNickName(nickNameIn.getText().toString());
		}
		if(!agreementCheckbox.isChecked()){
			msg = "只有同意Example用户协议才能注册";
		}
		
		if(msg == null){
			return true;
		}else{
			CommonUtil.showToast(ctx, msg);
			return false;			
		}		
	}
	
	/**
	 * 获取昵称、账号、密码，调用 SignInTask 进行注册动作
	 */
	private void signInAction(){
		String account = accountIn.getText().toString();
		String pwd = passwdIn.getText().toString();
		String nickname = nickNameIn.getText().toString();
		// Only email, password and username are set on the request object; SignInTask sends it as
		// its toString text.
		UserRegInfo reg = new UserRegInfo();
		reg.setEmail(account);
		reg.setPassword(pwd);
		reg.setUsername(nickname);
		
		new SignInTask(this, handler).execute(reg);
	}
	
	/**
	 * 注册成功后调用 AuthorizeTask 进行登陆
	 */
	private void onSignInSucc(){
		String account = accountIn.getText().toString();
		String pwd = passwdIn.getText().toString();
		// Logs in with the same field values used for registration; AuthorizeTask answers with
		// LoginSucc through the shared handler.
		new AuthorizeTask(this, handler).execute(account,pwd);
	}
	
	private void onLoginSucc(){
		Intent intent = new Intent();
		intent.setClass(this, UserFaceActivity.class);
		startActivityForResult(intent, App.NormalRequest);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code, including a cancel, is forwarded and the screen closes, so coming back
		// from the profile step always ends this screen too.
		setResult(resultCode);
		finish();
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Handles both the IME go action and an enter key; event can be null for IME actions,
		// hence the null check before reading its key code.
		if(actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
			onSignInClick();
			return true;
		}
		return false;
	}
	
	
	private class InnerHandler extends BaseHandler{

		public InnerHandler(Context context) {
			super(context);
		}

		@Override
		public void handleSelfMsg(Message msg) {
			// RegSucc chains straight into login and LoginSucc into the profile step; other codes
			// are ignored here.
			switch (msg.what) {
			case App.RegSucc:
				CommonUtil.showToast(ctx, "注册成功！");
				onSignInSucc();
				break;
				
			case App.LoginSucc:
				CommonUtil.showToast(ctx,"登录成功！");
				onLoginSucc();
				break;
			default:
				break;
			}
		}

		@Override
		public void failMsgCallback() {
		}
		
	}
	
}
