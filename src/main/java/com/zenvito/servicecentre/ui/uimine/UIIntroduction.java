/*
 * Shows the frequently-asked-questions web page inside a WebView and keeps the user's session in
 * it. initViews sets the LOGINKEY cookie, installs the client classes and loads the start page
 * under the first base address in AppLog.LEFU_WEBSITE. MyWebViewClient then handles each link the
 * page follows: same-site links are reloaded with a LOGINKEY header, other links plainly, and
 * downloads go to another app. MyWebChromeClient reflects load progress in both the progress bar
 * and the window's progress feature, and the header's left button closes the screen.
 */
package com.zenvito.servicecentre.ui.uimine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvito.servicecentre.AppLog;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity;
import com.zenvito.servicecentre.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 常见问题网页页面
 */
public class UIIntroduction extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.tv_header_left_btn) TextView mHeaderLeftBtn ;
    @BindView(R.id.ui_wv_instruction) WebView mWebView;
    private ProgressBar progressBar;
    @Override
    public int layoutResId() {
        return R.layout.layout_introduction;
    }
    @Override
    public void initViews() {
        setTitle("常见问题");
        Tools.figureCount(this, "load_mine_ishua_explain");
        mHeaderLeftBtn.setVisibility(View.VISIBLE);
        // The cookie sync manager is created before the cookie manager is used, and the LOGINKEY
        // cookie is stored for the address from AppContext.getCustomerApp(), so requests the page
        // sends there carry the login key.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager=CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(AppContext.getCustomerApp(), "LOGINKEY=" + AppContext.getLtLoginKey());
        WebSettings setting = mWebView.getSettings();
        // One MyWebViewClient instance handles downloads and a second, separate instance handles
        // navigation; they share no state, so having two does not matter.
        mWebView.setDownloadListener(new MyWebViewClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        progressBar = (ProgressBar) findViewById(R.id.wv_main_progressbar);
        setting.setDefaultTextEncodingName("UTF-8");
        //启用 JavaScript
        setting.setJavaScriptEnabled(true);
        //设置支持缓存
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置不保存用户名密码
        setting.setSavePassword(false);
        mWebView.loadUrl(AppLog.LEFU_WEBSITE[0] + "/pcOfInsForKaYou/src/index.html");
    }

    @OnClick(R.id.tv_header_left_btn)
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_header_left_btn:
                finish();
                break;
            default:break;
        }
    }

    @Override
    public void destroy() {

    }

    private class MyWebViewClient extends WebViewClient implements DownloadListener {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override   //保持网页自身访问，本站链接附带 LOGINKEY 请求头
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true below means the WebView does not load the URL on its own; the URL is
            // loaded here explicitly, so navigation stays inside this WebView.
            if (isSiteUrl(url)) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("LOGINKEY", AppContext.getLtLoginKey());
                view.loadUrl(url, extraHeaders);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        /**
         * A URL counts as the site's own only if its host and its scheme both match the first
         * LEFU_WEBSITE entry, ignoring case; the port and path are not compared. For example, with
         * an https base, a link to the same host over http returns false and is loaded without the
         * header. A null URL, or one whose host cannot be parsed, also returns false.
         */
        private boolean isSiteUrl(String url) {
            if (url == null) {
                return false;
            }
            Uri target = Uri.parse(url);
            Uri site = Uri.parse(AppLog.LEFU_WEBSITE[0]);
            String siteHost = site.getHost();
            String siteScheme = site.getScheme();
            return siteHost != null && siteHost.equalsIgnoreCase(target.getHost())
                    && siteScheme != null && siteScheme.equalsIgnoreCase(target.getScheme());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,String mimetype, long contentLength) {
            // The file is not downloaded by the WebView; its URL is handed to whichever app
            // answers an ACTION_VIEW intent.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        @Override //SSL 证书验证失败时取消加载
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // findViewById returns null when the layout has no view with this id; the guard then
            // skips the bar updates and the window update alike.
            if (progressBar != null) {
                // At 100 the bar is hidden. A later load starts below 100 and makes it visible
                // again.
                if (newProgress == 100) {
                    //加载完成，隐藏进度条
                    progressBar.setVisibility(View.GONE);
                } else {
                    //显示进度条
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    //用Progressbar的形式显示
                    progressBar.setProgress(newProgress);
                }
                // The window's progress feature runs from 0 to 10000, so the WebView's 0–100 value
                // is scaled by 100, for example 50 becomes 5000 and 100 becomes 10000.
                UIIntroduction.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
