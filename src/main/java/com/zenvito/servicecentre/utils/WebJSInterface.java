/*
 * Connects a WebView page to native actions. initParams installs settings and two private clients.
 * Requests reach invoke either as a script-callable method or through pipe-separated alert text
 * that the chrome client parses. invoke sends code "001" to openWithBrowser and "002" to
 * execLocalMethod. If no DoBusiness is set, the request is only logged.
 */
package com.zenvito.servicecentre.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvito.servicecentre.AppLog;

/**
 * js和android交互
 */
public class WebJSInterface {
	
	/**
	 * businessName receives invoke's params string, and callBackMethod receives the name the page
	 * passed, or an empty string.
	 */
	public interface DoBusiness {
		void openWithBrowser(String businessName, String callBackMethod);

		void execLocalMethod(String businessName, String callBackMethod);
	}
	
	/**
	 * Receives the callback through which the chosen file's Uri goes back to the page.
	 */
	public interface FileUpload {
		void fileChose(ValueCallback<Uri> uploadMsg);
	}
	
	private DoBusiness doBusiness;
	private FileUpload fileUpload;
	
	/**
	 * createInstance must run before CookieSyncManager.getInstance, which otherwise throws
	 * IllegalStateException. Cookie acceptance then applies to every WebView in the process.
	 */
	public WebJSInterface(Activity act) {
		CookieSyncManager.createInstance(act);      
		CookieManager.getInstance().setAcceptCookie(true);
	    CookieSyncManager.getInstance().sync();
	    
	}
	
	/**
	 * Returns the same WebView for chaining. The inner clients read doBusiness and fileUpload at
	 * call time, so setters called afterwards still take effect.
	 */
	public WebView initParams(WebView webView) {
		WebSettings setting = webView.getSettings();
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setJavaScriptEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		// The marker is appended with no separator, so an agent ending in "Safari/537.36" becomes
		// "Safari/537.36ANDROID".
		setting.setUserAgentString(setting.getUserAgentString() + "ANDROID");		
		setting.setSavePassword(false);
		webView.setFocusable(false);
		webView.setWebViewClient(new WViewClnt());
		webView.setWebChromeClient(new WChromeClnt());
		
		return webView;
	}
	
	public void setDoBusiness(DoBusiness doBusiness) {
		this.doBusiness = doBusiness;
	}
	
	public void setFileUpload(FileUpload fileUpload) {
		this.fileUpload = fileUpload;
	}

	private void parseBusinessUrl(String url) {
	}
	
	/**
	 * When registered on a WebView, page script calls this on a WebView background thread, so
	 * DoBusiness code touching views must move to the UI thread. The alert path calls it on the UI
	 * thread.
	 */
	@JavascriptInterface
	public void invoke(String funcType, String params,String callBackMethod) {
		AppLog.i("WebJSInterface invoke-->funcType:" + funcType + ",params:" + params);
		if (doBusiness != null) {
			// Codes other than "001" and "002" produce no call and no log.
			if ("001".equals(funcType)) {
				doBusiness.openWithBrowser(params, callBackMethod);
			}
			if ("002".equals(funcType)) {
				doBusiness.execLocalMethod(params, callBackMethod);
			}
		} else {
			AppLog.e("WebJSInterface not be implemented!");
		}
	}
	
	private class WViewClnt extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			AppLog.i("onPageStarted---"+url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppLog.i("url====="+url);
			if (!TextUtils.isEmpty(url) && !"about:blank".equals(url)) {
				if (url.contains("LocalDevice.invoke(")) {
				}
			}
			// The WebView loads every link itself; an invoke link fails there and reaches
			// onReceivedError.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			AppLog.e("onReceivedError,description:" + description + ",failingUrl:" + failingUrl);
		    // Only failing links that contain LocalDevice.invoke( go to parseBusinessUrl; empty
		    // URLs and about:blank are skipped.
		    if (!TextUtils.isEmpty(failingUrl) && !"about:blank".equals(failingUrl)) {
				if (failingUrl.contains("LocalDevice.invoke(")) {
					parseBusinessUrl(failingUrl);
				}
			}
		    view.stopLoading();
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			super.onUnhandledKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}
	}
	
	/**
	 * Chrome client whose alert handler doubles as a command channel; confirm dialogs are answered
	 * without showing UI.
	 */
	private class WChromeClnt extends WebChromeClient {
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
			if(ConsoleMessage.MessageLevel.ERROR.compareTo(messageLevel) == 0)	{
				AppLog.e("js error:lineNumber:" + consoleMessage.lineNumber() + consoleMessage.message());
			}
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 JsResult result) {
			String callBackMethod = "";
			// msglt and lt feed only the log line below; routing uses letou alone.
			String [] msglt = message.split(":");
			String[] lt = msglt.length > 0 ? msglt[msglt.length-1].split("\\|") : new String[0];
			String[] letou = message.split("\\|");
			// A message needs at least six pipe-separated fields (indexes 0 to 5). Shorter ones
			// are confirmed and dropped, so ordinary alerts never reach invoke.
			if (letou.length < 6) {
				result.confirm();
				return true;
			}
			// Field 4 holds the code and field 5 the params; field 6, if present, holds the
			// callback name.
			String funcType = letou[4];
			String params = letou[5];

			// For "001" the params come from field 2 instead: "a|b|url|d|001|x|cb" gives params
			// "url" and callback "cb".
			if(funcType.equals("001")){
				params = letou[2];
				callBackMethod = letou.length > 6 ? letou[6] : "";
			}else if(funcType.equals("002") && params.equals("A12")){
				callBackMethod = letou.length > 6 ? letou[6] : "";
				AppLog.i("乐收点击地址、、、、、、、"+":--"+callBackMethod);
			}else if(funcType.equals("002") && params.equals("A13")){/////A13是扫一扫
				callBackMethod = letou.length > 6 ? letou[6] : "";
				AppLog.i("callBackMethod---二维码---------->"+callBackMethod);
			}
			// Calls the outer invoke directly, so the same null check and code routing apply.
			invoke(funcType, params,callBackMethod);
			AppLog.i("webview解析出来的是啥？"+params);
			AppLog.i("onJsAlert====StringUrl=="+url+"--msg==----"+message+msglt+lt+letou);
			// Returning true after confirming tells the WebView the alert was handled, so no
			// dialog appears.
			result.confirm();


			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
								   JsResult result) {
			AppLog.e("message==========" + message);
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,String defaultValue, JsPromptResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		/**
		 * Older WebViews find these by signature rather than by override. All three forms end
		 * here, and with no FileUpload set nothing is done with the callback.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			if (fileUpload != null)
				fileUpload.fileChose(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}
	}
}
