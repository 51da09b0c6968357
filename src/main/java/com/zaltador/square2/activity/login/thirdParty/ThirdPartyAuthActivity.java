/*
 * Signs the user in through a provider's web page, shown in a WebView built in code. The provider
 * comes from the "extra" intent extra, defaulting to Weibo, and decides which manifest meta-data
 * entry holds the start URL; a second entry holds the success URL that BaseWebViewClient watches
 * for. That client reports page and auth events to CustomHandler, which hides the busy dialog and
 * shows toasts. On success it sets App.Result_Get_Token_From_third as the result and finishes.
 */
package com.zaltador.square2.activity.login.thirdParty;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.components.CustomProgressDialog;
import com.zaltador.square2.utils.CommonUtil;

public class ThirdPartyAuthActivity extends BaseActivity {

	public static String TAG = ThirdPartyAuthActivity.class.getSimpleName();

	private WebView webView;

	protected LoginAuthType authType = LoginAuthType.Weibo;

	protected String MetaData_QQ = "url_login_by_qq";

	protected String MetaData_RenRen = "url_login_by_renren";

	protected String MetaData_Weibo = "url_login_by_weibo";

	protected String MetaData_Login_Succ = "url_login_succ";
	
	protected String LoginAuthUrl = null;
	
	protected String LoginSuccUrl = null;

	private Handler handler = null;
	
	private CustomProgressDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout rootView = new LinearLayout(this);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		setMainContent(rootView);
		
		LoginAuthType authType = (LoginAuthType) getIntent().getSerializableExtra("extra");
		if(authType != null) {
			this.authType = authType;
		}
		
		// Must run before setupWebView, because the success URL it reads is handed to
		// BaseWebViewClient when the client is built.
		initURL(getMetaDataNameByType(this.authType));
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		// Session cookies are cleared so the provider page opens without a session left from an
		// earlier visit.
		CookieManager.getInstance().removeSessionCookie();
		
		// Created before setupWebView because BaseWebViewClient stores this handler at
		// construction; if the handler were built later, the client would hold null.
		handler = new CustomHandler(ctx);
		webView = setupWebView(this.authType);
		rootView.addView(webView);
		webView.loadUrl(LoginAuthUrl);
		showBusyDialog("请稍候...");
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses a still-showing dialog so it does not outlive the activity window.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private String getMetaDataNameByType(LoginAuthType authType){
		String metaDataName = null;
		
		// Each of the three types maps to its own meta-data name, so the result is never null.
		switch (authType) {
		case RenRen:
			metaDataName = MetaData_RenRen;
			break;
		case QQ:
			metaDataName = MetaData_QQ;
			break;
		case Weibo:
			metaDataName = MetaData_Weibo;
			break;
		}
		
		return metaDataName;
	}
	
	/**
	 * Initialize authentication URL
	 * 
	 * @param metaDataName
	 */
	public void initURL(String metaDataName) {
		try {
			// Both URLs come from the application's manifest meta-data; if the package lookup
			// fails, they stay null.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			
			LoginAuthUrl = (String) appInfo.metaData.get(metaDataName);
			App.debugLog(TAG, "LoginAuthUrl-->" + LoginAuthUrl);
			LoginSuccUrl = (String) appInfo.metaData.get(MetaData_Login_Succ);
			App.debugLog(TAG, "LoginSuccUrl-->" + LoginSuccUrl);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private WebView setupWebView(LoginAuthType authType) {
		WebView webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Sets the initial zoom to 100 percent.
		webView.setInitialScale(100);
		webView.setVerticalScrollBarEnabled(false);
		
		BaseWebViewClient baseWebViewClient = new BaseWebViewClient(ctx, handler, LoginSuccUrl);
		webView.setWebViewClient(baseWebViewClient);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		
		// Enable alert
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Shows page alerts as a native dialog; confirm() on OK releases the waiting
				// script, and returning true tells the WebView the alert is handled.
				new AlertDialog.Builder(ThirdPartyAuthActivity.this)
						.setTitle("网页说:")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										result.confirm();
									}
								}).create().show();

				return true;
			}
		});
		
		// Back key navigates back inside the web view
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isHandled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
					webView.goBack();
					isHandled = true;
				}

				// Returning false lets the back key reach the activity when the web view has no
				// history left.
				return isHandled;
			}
		});

		return webView;
	}

	@Override
	protected int getMainContentLayout() {
		// No layout resource; the content is built in code and set with setMainContent in
		// onCreate.
		return 0;
	}

	@Override
	protected void initBaseView() {
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void setListener() {
	}
	
	protected void showBusyDialog(String msg) {
		// Each call creates a new dialog and replaces the field, so dimissDialog dismisses only
		// the latest one.
		dialog = CustomProgressDialog.createCustomDialog(this);
		dialog.setContentMsg(msg);
		dialog.show();
	}
	
	protected void dimissDialog(){
		// Clears the field after dismissing; a dialog that is not showing is left as is.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	class CustomHandler extends BaseHandler {

		public CustomHandler(Context ct) {
			super(ct);
		}

		@Override
		public void failMsgCallback() {
		}

		@Override
		public void handleSelfMsg(Message msg) {
			switch (msg.what) {
			// Success also dismisses the dialog before finishing, so onDestroy finds nothing to
			// dismiss.
			case App.GetAuthFromWebPageSucc:
				CommonUtil.showToast(ctx, "身份验证成功");
				dimissDialog();
				ThirdPartyAuthActivity.this.setResult(App.Result_Get_Token_From_third);
				ThirdPartyAuthActivity.this.finish();
				break;
			case App.GetAuthFromWebPageFail:
				CommonUtil.showToast(ctx, "身份验证失败");
				dimissDialog();
				break;
			case App.WebPageLoadOver:
				dimissDialog();
				break;
			case App.WebPageLoadStart:
				showBusyDialog("请稍候...");
				break;
			case App.WebPageLoadError:
				CommonUtil.showToast(ctx, "加载失败");
				dimissDialog();
				break;
			default:
				break;
			}
		}
	}
}
