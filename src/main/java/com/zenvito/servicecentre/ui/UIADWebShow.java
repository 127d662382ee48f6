package com.zenvito.servicecentre.ui;

import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity;
import com.zenvito.servicecentre.utils.MyWebChromeClient;
import com.zenvito.servicecentre.utils.WebJSInterface;

/**
 * Shows the page of the "url" extra. The header shows the "title" extra, or else the page's own
 * title; the page reaches the app through the LocalDevice JavaScript bridge.
 */
public class UIADWebShow extends BaseActivity {
    @BindView(R.id.ui_wv_show)
    WebView mWebView;

    @Override
    public int layoutResId() {
        return R.layout.activity_ad_web_show;
    }

    @Override
    public void initViews() {
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        WebJSInterface jsInterface = new WebJSInterface(this);
        // The bridge is set up and added before the first load, so the page's scripts can find
        // LocalDevice from the start.
        jsInterface.initParams(mWebView);
        mWebView.addJavascriptInterface(jsInterface, "LocalDevice");
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.wv_main_progressbar);
        // The header view is passed only when no "title" extra was given, so the page's own title
        // never replaces the extra.
        mWebView.setWebChromeClient(new MyWebChromeClient(this, TextUtils.isEmpty(title) ? mTvTitle : null,
                progressBar, null));
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
