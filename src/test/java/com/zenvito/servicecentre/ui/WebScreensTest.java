/*
 * Checks the two web screens. UIADWebShow must load the URL it is given and take its header title
 * from the intent or, when none is given, from the page's own title. It must also register the
 * LocalDevice JavaScript interface and let the WebView load links itself. UIIntroduction must load
 * the help page and set the login key as a cookie for the customer app address.
 */
package com.zenvito.servicecentre.ui;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.ui.uimine.UIIntroduction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends Backend {

    private static String title(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_header_title)).getText().toString();
    }

    @Test
    public void theWebScreenLoadsItsUrlAndShowsTheTitle() {
        String url = SERVER.baseUrl() + "page/loan.html?customerNo=M10000001";
        UIADWebShow named = Robolectric.buildActivity(UIADWebShow.class,
                new Intent().putExtra("url", url).putExtra("title", "在线客服")).setup().get();
        WebView webView = named.findViewById(R.id.ui_wv_show);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("在线客服", title(named));
        assertNotNull(shadowOf(webView).getJavascriptInterface("LocalDevice"));
        // A false answer from shouldOverrideUrlLoading means the WebView loads the link itself
        // rather than the app taking it over.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SERVER.baseUrl() + "page/promotion.html"));

        UIADWebShow untitled = Robolectric.buildActivity(UIADWebShow.class, new Intent().putExtra("url", url)).setup().get();
        WebView page = untitled.findViewById(R.id.ui_wv_show);
        // With no title extra, the header follows the page: a title reported through the chrome
        // client must replace it.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "商户贷款");
        assertEquals("商户贷款", title(untitled));
    }

    @Test
    public void theHelpPageLoadsWithTheLoginCookie() {
        loggedIn("M10000001");
        UIIntroduction help = Robolectric.buildActivity(UIIntroduction.class).setup().get();
        WebView webView = help.findViewById(R.id.ui_wv_instruction);
        assertEquals(SERVER.baseUrl() + "pcOfInsForKaYou/src/index.html", shadowOf(webView).getLastLoadedUrl());
        // The cookie is read back for the AppContext.getCustomerApp() address and must hold
        // LOGINKEY set to the logged-in customer's identify key.
        String cookie = CookieManager.getInstance().getCookie(AppContext.getCustomerApp());
        assertTrue(cookie, cookie.contains("LOGINKEY=" + AppContext.getIdentifyKey()));
    }
}
