/*
 * Screen that binds an e-mail address and password to the user's account. Each field is checked as
 * it loses focus, and a toast shows the problem. The next button re-checks everything via
 * checkBeforeSignIn and, only if that passes, runs EditUserInfoTask with the e-mail and first
 * password. The task reports back through InnerHandler; an EditUserInfoSucc message shows a
 * confirmation and closes the screen, as does the "no thanks" button.
 */
package com.zaltador.square2.activity.login.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.userinfo.EditUserInfoTask;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.user.UserEditInfo;

public class EmailSettingActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private AutoCompleteTextView emailEditText;

	private EditText passwordEditText1;

	private EditText passwordEditText2;

	private InnerHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here because saveEmail hands this handler to EditUserInfoTask, and the task's
		// replies arrive through it.
		handler = new InnerHandler(this);
	}

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_set_user_email;
	}

	@Override
	protected void initBaseView() {
		setTitlBarTitle("邮箱绑定");
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);

		emailEditText = (AutoCompleteTextView) findViewById(R.id.et_email);
		passwordEditText1 = (EditText) findViewById(R.id.et_password1);
		passwordEditText2 = (EditText) findViewById(R.id.et_password2);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.btn_nothanks).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		emailEditText.setOnFocusChangeListener(this);
		passwordEditText1.setOnFocusChangeListener(this);
		passwordEditText2.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.btn_nothanks:
			finish();

			break;
		case R.id.btn_next:
			saveEmail();
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void saveEmail() {
		if (checkBeforeSignIn()) {
			UserEditInfo editInfo = new UserEditInfo();

			editInfo.setEmail(emailEditText.getText().toString());
			editInfo.setPassword(passwordEditText1.getText().toString());

			new EditUserInfoTask(this, handler).execute(editInfo);
		}
	}

	protected void doSaveEmailSucc() {
		finish();
	}

	// *****************************Focus Start********************************
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the field that lost focus is checked; the second password gets a length check only
		// here, while its match with the first is left to checkBeforeSignIn.
		if (!hasFocus) {
			String msg = null;
			switch (v.getId()) {
			case R.id.et_email:
				msg = checkEmail(emailEditText.getText().toString());
				break;
			case R.id.et_password1:
				msg = checkPasswd(passwordEditText1.getText().toString());
				break;
			case R.id.et_password2:
				msg = checkPasswd(passwordEditText2.getText().toString());
				break;
			}

			if (msg != null) {
				CommonUtil.showToast(getApplicationContext(), msg);
			}
		}
	}

	/**
	 * Check email
	 * 
	 * @param email
	 */
	private String checkEmail(String email) {
		String msg = null;

		// Empty input gets its own message; anything else must pass CommonUtil.isEmailAddress. A
		// null return means valid.
		if (email.length() == 0) {
			msg = "请输入您的邮箱账号";
		} else {
			if (!CommonUtil.isEmailAddress(email)) {
				msg = "您输入的邮箱账号格式有误";
			}
		}

		return msg;
	}

	/**
	 * Check password
	 * 
	 * @param password
	 */
	private String checkPasswd(String password) {
		String msg = null;

		// Lengths 1 to 5 fail with the length message (for example "abc"); six or more characters
		// return null.
		if (password.length() == 0) {
			msg = "请设置您的密码";
		} else if (password.length() < 6) {
			msg = "请输入六位长度以上的密码";
		}

		return msg;
	}

	/**
	 * Check password1 and password2
	 * 
	 * @param password1
	 * @param password2
	 */
	private String checkPasswdAgain(String password1, String password2) {
		String msg = null;

		// Exact, case-sensitive comparison, so "Abc123" and "abc123" do not match.
		if (!password1.equals(password2)) {
			msg = "密码前后不一致！";
		}

		return msg;
	}

	/**
	 * Before sign in check email, password1 and that password2 matches
	 */
	private boolean checkBeforeSignIn() {
		String msg = null;

		// Check email
		msg = checkEmail(emailEditText.getText().toString());
		if (msg == null) {
			// Check password1
			msg = checkPasswd(passwordEditText1.getText().toString());

			if (msg == null) {
				// Check password2
				msg = checkPasswdAgain(passwordEditText1.getText().toString(),
						passwordEditText2.getText().toString());
			}
		}

		if (msg == null) {
			return true;
		} else {
			CommonUtil.showToast(ctx, msg);
			return false;
		}
	}

	// *****************************Focus End********************************

	private class InnerHandler extends BaseHandler {
		public InnerHandler(Context ct) {
			super(ct);
		}

		@Override
		public void failMsgCallback() {
		}

		@Override
		public void handleSelfMsg(Message msg) {
			// Only the success message is handled; the screen closes after the toast.
			switch (msg.what) {
			case App.EditUserInfoSucc:
				CommonUtil.showToast(ctx, "邮箱绑定成功！");
				doSaveEmailSucc();

				break;
			default:
				break;
			}
		}
	}
}
