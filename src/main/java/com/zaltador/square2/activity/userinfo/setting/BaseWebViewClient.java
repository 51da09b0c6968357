/*
 * Turns WebView page events into Handler messages. Reaching the bound URL sends WebPageExit, each
 * finished page sends WebPageLoadOver, and a load error sends WebPageLoadError.
 */
package com.zaltador.square2.activity.userinfo.setting;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltador.square2.App;

public class BaseWebViewClient extends WebViewClient {
	
	private static final String TAG = "BaseWebViewClient";
	private final String BindURL;
	protected Handler handler;

	public BaseWebViewClient(Handler h, String url) {
		handler = h;
		BindURL = url;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		App.debugLog(TAG, "shouldOverrideUrlLoading--->" + url);
		boolean detect = false;
        // Returning true for the bound URL stops the WebView from loading it; other URLs get the
        // default handling.
        if (url.equals(BindURL)) {
        	handler.sendEmptyMessage(App.WebPageExit);
        	detect = true;
        } else {
        	detect = super.shouldOverrideUrlLoading(view, url);
        }
		return detect;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		App.debugLog(TAG, "onPageStarted--->" + url);
		// Catches the bound URL when a load starts without passing through
		// shouldOverrideUrlLoading, such as a direct loadUrl.
		if (url.equals(BindURL)) {
        	handler.sendEmptyMessage(App.WebPageExit);
        }
	}

	
	@Override
	public void onPageFinished(WebView view, String url) {
		App.debugLog(TAG, "onPageFinished--->" + url);
		// Sent for every finished page, with no check of the URL.
		handler.sendEmptyMessage(App.WebPageLoadOver);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		handler.sendEmptyMessage(App.WebPageLoadError);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
