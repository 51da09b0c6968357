/*
 * Watches a login WebView for any URL starting with the bind URL given at construction. Such a URL
 * is parsed for its query parameters. When both sid and access_token are present, the session id,
 * token, user id and account type go to SharePrefHelper, App.Config.IsLogined is set, and a
 * success message is sent; otherwise a failure message is sent. Page finish and load errors are
 * also forwarded to the handler as messages, and SSL errors cancel the load.
 */
package com.zaltador.square2.activity.login.thirdParty;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltador.square2.App;
import com.zaltador.square2.pref.SharePrefHelper;

public class BaseWebViewClient extends WebViewClient {

	private static final String TAG = "BaseWebViewClient";
	
	protected Handler handler;
	private final String BindURL;
	private final Context ctx;
	
	public BaseWebViewClient(Context ctx, Handler handler, String url){
		this.handler = handler;
		this.BindURL = url;
		this.ctx = ctx;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		App.debugLog(TAG, "shouldOverrideUrlLoading--->" + url);
		boolean isHandled = false;
		// Returning true stops the WebView from loading the bind URL itself.
		if(url.startsWith(BindURL)){
			isHandled = true;
			Result result = parseTargetURL(url);
			handleResult(result);
		}else{
			isHandled = super.shouldOverrideUrlLoading(view, url);
		}
		return isHandled;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		App.debugLog(TAG, "onPageStarted--->" + url);
		// Also catches the bind URL here, since loads started with loadUrl do not pass through
		// shouldOverrideUrlLoading.
		if(url.startsWith(BindURL)){
			Result result = parseTargetURL(url);
			handleResult(result);
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		App.debugLog(TAG, "onPageFinished--->" + url);
		handler.sendEmptyMessage(App.WebPageLoadOver);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		handler.sendEmptyMessage(App.WebPageLoadError);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Here handler is the SslErrorHandler parameter, not the message Handler field; cancel()
		// aborts the page.
		handler.cancel();
	}
	
	// parse the query parameters of the url
	protected Result parseTargetURL(String url) {
		App.debugLog(TAG, "parseTargetURL:" + url);
		Result result = null;
		// Takes everything after the first '?'; without a '?', indexOf gives -1, so the whole URL
		// is split. Example: "...?sid=a&access_token=b&userid=7&from=qq" yields sessionId "a",
		// token "b", uid "7" and from "qq".
		String param = url.substring(url.indexOf('?') + 1);
		if (param != null) {
			result = new Result();
			String[] params = param.split("&");
			for (String p : params) {
				setValue(result, p);
			}
		}
		return result;
	}
	
	// save data to sharepreferences
	protected void handleResult(Result result) {
		// The user id and account type are written even when null; only sid and token decide
		// success.
		if (result.token != null && result.sessionId != null) {
			SharePrefHelper shareHelper = SharePrefHelper.getInstance(ctx);
			shareHelper.writeData("sessionId", result.sessionId);
			shareHelper.writeData("accesstoken", result.token);

			shareHelper.writeData("userId", result.uid);
			shareHelper.writeData("accountType", result.from);
			App.Config.IsLogined = true;
			handler.sendEmptyMessage(App.GetAuthFromWebPageSucc);
		} else {
			handler.sendEmptyMessage(App.GetAuthFromWebPageFail);
		}
		result.token = null;
		result.sessionId = null;
	}
	
	static class Result {
		public String sessionId;
		public String token;
		public String uid;
		public String from;

		public static final String SESSION_ID = "sid";
		public static final String TOKEN = "access_token";
		public static final String USER_ID = "userid";
		public static final String From = "from";
	}
	
	protected void setValue(Result result, String s) {
		// The whole pair, value included, is searched for each name in turn, and the first hit
		// wins. The value is everything after the first '=', or the whole pair if there is none.
		int index = s.indexOf("=");
		if (s.indexOf(Result.SESSION_ID) > -1) {
			result.sessionId = s.substring(index + 1);
		} else if (s.indexOf(Result.TOKEN) > -1) {
			result.token = s.substring(index + 1);

		} else if (s.indexOf(Result.USER_ID) > -1) {
			result.uid = s.substring(index + 1);
		}else if (s.indexOf(Result.From) > -1){
			result.from = s.substring(index + 1);
		}
	}
}
