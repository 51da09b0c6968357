/*
 * Provides the e-mail login screen. Input is checked locally (e-mail format, and a password of at
 * least six characters) before AuthorizeTask runs with the handler built in onCreate. InnerHandler
 * closes the screen with Result_Login_Succ when the task reports LoginSucc. Sign-up and
 * third-party login start other activities for a result, and onActivityResult either forwards
 * their outcome to this screen's caller or, after a third-party token, opens the e-mail setting
 * step first. The launching intent's action decides what back does: for LoginForShare it asks
 * before returning Result_NotLogin, and otherwise it just finishes.
 */
package com.zaltador.square2.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.login.autoMail.AutoMailAdapter;
import com.zaltador.square2.activity.login.email.EmailSettingActivity;
import com.zaltador.square2.activity.login.thirdParty.LoginAuthType;
import com.zaltador.square2.activity.login.thirdParty.ThirdPartyAuthActivity;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {
    public static final String TAG = LoginActivity.class.getSimpleName();

    private AutoCompleteTextView loginAccount;

    private EditText loginPasswd;

    /**
     * Receives AuthorizeTask's messages; handleSelfMsg acts only on LoginSucc.
     */
    protected InnerHandler handler;

    /**
     * Replaced by the launching intent's action in onCreate, and only compared with the
     * LoginForShare action when going back.
     */
    private String ActionString = "square.intent.action.normalLogin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any click can start a login, since doLogin passes it to AuthorizeTask.
        handler = new InnerHandler(getApplicationContext());

        CommonUtil.hideInputWindow(this.getWindow());
        Intent newIntent = getIntent();
        String newIntentAction = newIntent.getAction();
        if (newIntentAction != null) {
            ActionString = newIntentAction;
        }
    }

    @Override
    protected int getMainContentLayout() {
        return R.layout.square_login_view;
    }

    @Override
    protected void initBaseView() {
        setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);

        setTitlBarTitle("登录");

        // 右上角按钮
        Button rightBtn = setTitlBarRightBtn(
                R.drawable.square_title_bar_btn_default, this);
        rightBtn.setText("忘记密码");
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handling only the first down event ignores key repeat while the key is held. Returning
        // true keeps the default back handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackKeyPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void onBackKeyPressed() {
        if ("square.intent.action.LoginForShare".equals(ActionString)) {
            onCancleLoginForShare();
        } else {
            finish();
        }
    }

    /**
     * The positive button ends with Result_NotLogin; the negative one only dismisses, leaving the
     * user on the login screen.
     */
    private void onCancleLoginForShare() {
        DialogInterface.OnClickListener dialoglistener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    dialog.dismiss();
                    setResult(App.Result_NotLogin);
                    finish();
                } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.square_cancle_share_title)
                .setMessage(R.string.square_cancle_share)
                .setPositiveButton(R.string.square_config, dialoglistener)
                .setNegativeButton(R.string.square_cancle, dialoglistener)
                .create();

        dialog.show();
    }

    @Override
    protected void setListener() {
        loginPasswd = (EditText) findViewById(R.id.et_pwd);
        loginPasswd.setOnEditorActionListener(this);
        loginAccount = (AutoCompleteTextView) findViewById(R.id.et_account);
        // Runs after both fields are looked up, because it fills loginAccount and moves focus to
        // loginPasswd.
        setDefaultAccount();
        String[] autoText = ctx.getResources().getStringArray(
                R.array.auto_mail_names);
        // AutoMailAdapter takes the auto_mail_names list as suggestions for the account field.
        if (autoText != null) {
            List<String> listStr = Arrays.asList(autoText);
            AutoMailAdapter autoMailAdapter = new AutoMailAdapter(ctx, listStr);
            loginAccount.setAdapter(autoMailAdapter);
        }

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_signin).setOnClickListener(this);

        findViewById(R.id.btn_bang_weibo).setOnClickListener(this);

        findViewById(R.id.btn_bang_qq).setOnClickListener(this);

        findViewById(R.id.btn_bang_renren).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same checks and login as the keyboard's go or Enter key in onEditorAction.
            case R.id.btn_login:
                if (checkBeforeLogin()) {
                    doLogin();
                }
                break;
            case R.id.btn_signin:
                doSignIn();
                break;
            // Title bar buttons set up in initBaseView with this activity as their listener come
            // through here.
            case R.id.btn_top_right:
                // 忘记密码：跳转到网页
                openUrl(ctx.getString(R.string.square_forget_pwd_url));
                break;
            case R.id.btn_top_left:
                onBackKeyPressed();
                break;
            case R.id.btn_bang_weibo:
                doSignInWithThirdParty(LoginAuthType.Weibo);
                break;
            case R.id.btn_bang_qq:
                doSignInWithThirdParty(LoginAuthType.QQ);
                break;
            case R.id.btn_bang_renren:
                doSignInWithThirdParty(LoginAuthType.RenRen);
                break;
            default:
                break;
        }

    }

    private void openUrl(String str) {
        Uri uri = Uri.parse(str);
        Intent in = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(in);
    }

    /**
     * The password is checked only when the account passed, so a single toast shows the first
     * problem. Example: account "abc" with password "123" shows only the e-mail format message.
     */
    private boolean checkBeforeLogin() {
        // 检查账号是否有效
        String strActString = loginAccount.getText().toString();
        String strErroer = checkAccount(strActString);

        // 检查密码是否有效
        String strPwdString = loginPasswd.getText().toString();
        if (strErroer == null) {
            strErroer = checkPasswd(strPwdString);
        }

        if (strErroer != null) {
            CommonUtil.showToast(getApplicationContext(), strErroer);
            return false;
        }
        return true;
    }

    private String checkAccount(String strName) {
        // 判断用户名
        if (CommonUtil.isEmailAddress(strName)) {
            return null;
        } else {
            return "您输入的邮箱账号格式有误";
        }
    }

    private String checkPasswd(String passwd) {
        // Any length below six is refused: "12345" fails and "123456" passes.
        if (passwd.equals("") || passwd.length() < 6) {
            return "请输入六位长度以上的密码";
        } else {
            return null;
        }
    }

    /**
     * Prefills only when the last login stored accountType "nomal_account" and a non-empty
     * email. Focus then moves to the password field.
     */
    private void setDefaultAccount() {
        SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
        String defaultEmail = pref.readData("email",
                null);
        String accountType = pref.readData("accountType",
                null);
        if ((defaultEmail != null) && (defaultEmail.length() > 0)
                && "nomal_account".equals(accountType)) {
            loginAccount.setText(defaultEmail);
            loginPasswd.requestFocus();
        }
    }

    protected void doLogin() {
        String account = loginAccount.getText().toString();
        String passwd = loginPasswd.getText().toString();
        // Each attempt starts a new task, and its outcome comes back as messages to handler.
        new AuthorizeTask(this, handler).execute(account, passwd);
    }

    protected void doSignIn() {
        Intent intent = new Intent();
        intent.setClass(this, SignInActivity.class);
        this.startActivityForResult(intent, App.NormalRequest);
    }

    protected void doSignInWithThirdParty(LoginAuthType type) {
        Intent intent = new Intent();
        // The LoginAuthType goes under the key "extra", and the outcome returns through
        // onActivityResult with App.NormalRequest.
        intent.putExtra("extra", type);
        intent.setClass(this, ThirdPartyAuthActivity.class);
        this.startActivityForResult(intent, App.NormalRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 11 are passed unchanged to this activity's caller. Code 5, a third-party login,
        // opens the e-mail step (18); back from it the login becomes 8. Any other code keeps this
        // screen open.
        if (requestCode == 18) {
            // The request code is checked before the result code, so any return from
            // EmailSettingActivity, whatever its result, counts as a successful login.
            onLoginSucc();
            return;
        }
        switch (resultCode) {
            case App.ResultAppExit:
            case App.Result_Signup_Succ:
                setResult(resultCode);
                finish();
                break;
            case App.Result_Get_Token_From_third:
                // Request code 18 routes this activity's return to the check at the top of this
                // method.
                startActivityForResult(new Intent(this, EmailSettingActivity.class), 18);
                break;
            default:
                break;
        }
    }

    protected void onLoginSucc() {
        // Used both by InnerHandler after LoginSucc and on return from the e-mail step.
        setResult(App.Result_Login_Succ);
        finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires on the IME go action or a hardware Enter key, and the event is consumed even when
        // validation fails.
        if ((actionId == EditorInfo.IME_ACTION_GO)
                || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            if (checkBeforeLogin()) {
                doLogin();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * failMsgCallback is left empty. On LoginSucc, handleSelfMsg shows a toast, logs a
     * MobclickAgent event and finishes through onLoginSucc.
     */
    private class InnerHandler extends BaseHandler {

        public InnerHandler(Context context) {
            super(context);
        }

        @Override
        public void failMsgCallback() {
        }

        @Override
        public void handleSelfMsg(Message msg) {
            int what = msg.what;
            if (what == App.LoginSucc) {
                CommonUtil.showToast(ctx, "登录成功！");
                MobclickAgent.onEvent(ctx, "square_user_login",
                        "广场用户登陆");
                LoginActivity.this.onLoginSucc();
            }
        }
    }
}
