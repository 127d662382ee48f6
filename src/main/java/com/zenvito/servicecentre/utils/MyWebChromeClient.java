/*
 * Chrome client that shows the page title in an optional TextView and drives an optional
 * ProgressBar plus the activity window's progress feature. When loading reaches 100 it also posts
 * message 900 to an optional Handler. The constructors differ only in which of bar, handler and
 * title they receive; the rest stay null and are skipped. Script alert and confirm dialogs are
 * answered at once and never shown.
 */
package com.zenvito.servicecentre.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvito.servicecentre.AppLog;

public class MyWebChromeClient extends WebChromeClient {
	private ProgressBar progressBar ;
	private Activity act ;
	private TextView mTitle;
	private String object;
	private String desc;
	private String typeId;
	private String link;
	private String title;
	private String imgUrl;
	private String taskDesc;
	private String taskTip;
	private Handler mHandler ;

	public MyWebChromeClient(Activity activity, ProgressBar progressBar) {
		act = activity ;
		this.progressBar = progressBar ;
	}

	public MyWebChromeClient(Activity activity, ProgressBar progressBar,Handler handler) {
		act = activity ;
		this.progressBar = progressBar ;
		this.mHandler=handler;
	}
	private static final int SCANNIN_GREQUEST_CODE = 1;

	public MyWebChromeClient(Activity activity, Handler handler) {
		act = activity ;
		this.mHandler=handler;
	}

	public MyWebChromeClient(Activity activity, TextView title,ProgressBar progressBar,Handler handler) {
		act = activity ;
		this.progressBar = progressBar ;
		this.mHandler = handler;
		this.mTitle = title ;
	}
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
		if(ConsoleMessage.MessageLevel.ERROR.compareTo(messageLevel) == 0) {
		}
		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
	                         JsResult result) {
		// Confirming without any UI lets the page's alert() return straight away.
		result.confirm();
		return true;
	}


	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
	                           JsResult result) {
		// Every confirm() in the page therefore returns true, whatever the message.
		result.confirm();
		return true;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if(mTitle!=null){
			mTitle.setText(title);
		}
		// The title is logged at error level on every call, whether or not a TextView was given.
		AppLog.e("url_title================"+title);
		super.onReceivedTitle(view, title);
	}
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The handler receives an empty message with what set to 900 each time progress is
		// reported as 100.
		if(newProgress==100 && mHandler!=null){
			mHandler.sendEmptyMessage(900);
		}
		if(progressBar!=null){
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				// This shows the bar again after an earlier load hid it at 100.
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			// The window progress feature runs from 0 to 10000, so 100 times the percentage maps
			// onto it: 50 becomes 5000. This runs only when a progress bar was supplied.
			act.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
		}
		super.onProgressChanged(view, newProgress);

	}
}
