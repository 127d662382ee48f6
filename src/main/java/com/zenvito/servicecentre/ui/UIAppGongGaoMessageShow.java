/*
 * Shows the notice pages whose URLs arrive as the "urls" intent extra, one at a time in a WebView,
 * starting at index 0. Each load lowers the app's unread-message count, turns off cookies, sends
 * an identify header and appends the customer number to the query. The next button moves forward.
 * On the last page it first shows a notice and relabels itself, and a further press closes the
 * screen. Links followed inside a page are reloaded here, and the login key is added only for
 * links on the current notice's host.
 */
package com.zenvito.servicecentre.ui;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvito.servicecentre.A;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BasicActivity;
import com.zenvito.servicecentre.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIAppGongGaoMessageShow extends BasicActivity implements View.OnClickListener {
	private WebView webView;
	private TextView next;// 下一步
	private ImageView close;// 关闭按钮

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private List<String> saveList = new ArrayList<String>();

	private List<String> list;// 传入的公告URL
	/**
	 * Index into list of the notice on screen.
	 */
	private int page = 0;
	/**
	 * Becomes true once next is pressed on the last page, so the following press finishes the
	 * activity.
	 */
	private boolean isEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gonggao);
		// The intent must carry a non-empty "urls" list, since page 0 is read straight after.
		list = getIntent().getStringArrayListExtra("urls");
		this.setviews();
		String url = list.get(page);
		loadwebview(url);
	}

	private void setviews() {
		webView = (WebView) findViewById(R.id.gonggao_webview);
		next = (TextView) findViewById(R.id.gonggao_next);
		close = (ImageView) findViewById(R.id.iv_guanbi);
		next.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	private void loadwebview(String url) {
		A.i("request url:" + url);
		// Runs on every load, so each page shown lowers the count by one, including a page shown
		// again.
		AppContext.newMsgAcount--;
		// 不接受Cookie
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(false);
		CookieSyncManager.getInstance().sync();
		
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("key-identify", AppContext.getIdentifyKey());
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setVerticalScrollBarEnabled(false);
		// Parameters are joined with "&", so each url is expected to already have a query: one
		// ending in ?id=7 becomes ?id=7&userNo=<customer number>&app=KYSF.
		webView.loadUrl(url+"&userNo="+AppContext.getCustomerNo()+"&app=KYSF", extraHeaders);
		webView.setWebViewClient(new MyWebViewClients());
	}

	private class MyWebViewClients extends WebViewClient {
		@Override
		public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
			super.onPageStarted(webView, url, bitmap);
			// 界面开始加载
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			Map<String, String> extraHeaders = new HashMap<String, String>();
			// Same-host links get LOGINKEY and others load with no extra header. Returning true
			// stops the WebView's own load, leaving only this loadUrl with its headers.
			if (isSameHost(url, list.get(page))) {
				extraHeaders.put("LOGINKEY", AppContext.getLtLoginKey());
			}
			webView.loadUrl(url, extraHeaders);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Tools.showNotify(UIAppGongGaoMessageShow.this,
					UIAppGongGaoMessageShow.this.getString(R.string.no_net_conn));
			// 网络出错
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gonggao_next:
			this.next();
			break;
		case R.id.iv_guanbi:
			Tools.figureCount(this, "close_notice_event");
			this.close();
			break;
		default:
			break;
		}
	}

	private void thelast() {// 当前页向前一页
		if (page > 0) {
			page--;
			String url = list.get(page);
			loadwebview(url);
			if(page<list.size()){
				next.setText(R.string.gonggao_next);
			}
		}else{
			if(list.size()>1){
				next.setText(R.string.gonggao_next);
				isEnd=false;
			}
		}
	}

	/**
	 * With three urls, presses move page 0→1→2. The third press shows the last-page notice and
	 * sets isEnd, and the fourth finishes.
	 */
	private void next() {// 当前页向后一页，最后一页时改为关闭
		if(isEnd){
			finish();
		}else{
				if (page < list.size() - 1) {
					page++;
					String url = list.get(page);
					loadwebview(url);
				} else {
					Tools.showNotify(this, this.getString(R.string.gonggao_last_end));
					next.setText(R.string.gonggao_close);
					isEnd=true;
				}
			}
	}

	private void close() {
		this.finish();
	}

	/**
	 * Hosts are compared ignoring case. A null url, or one with no host, gives false.
	 */
	private boolean isSameHost(String url, String baseUrl) {
		if (url == null || baseUrl == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String baseHost = Uri.parse(baseUrl).getHost();
		return host != null && host.equalsIgnoreCase(baseHost);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen at once instead of stepping back through the WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.close();
	}
}
