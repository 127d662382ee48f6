/*
 * Checks the logged-in home screen against the Backend test server. A published release sends it
 * to the update screen, forced or optional. The trade and settle totals, two banners and the
 * unread notices must appear. Pull-to-refresh must reload the totals, and an expired session must
 * return to login. The header and record links must open their screens. Each test builds its own
 * screen through home(), and the AppContext flags and any published release are reset around every
 * test.
 */
package com.zenvito.servicecentre.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvito.okhttp.responseBean.AppUpdate;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.ui.login.UILogin;
import com.zenvito.servicecentre.widget.ImageCycleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UISubMainTest extends Backend {

    @Before
    public void login() {
        // AppContext fields are static, so flags set by one test would otherwise carry into the
        // next; both are put back to false before each test.
        loggedIn("M10000001");
        AppContext.isNtf = false;
        AppContext.isCancleUpdate = false;
    }

    @After
    public void upToDate() {
        // Withdrawing the release after each test keeps a newer version from sending the next
        // test's home screen to the update screen.
        SERVER.withdrawRelease();
    }

    private static UISubMain home() {
        return Robolectric.buildActivity(UISubMain.class).setup().get();
    }

    private static String text(UISubMain home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewerVersionOpensTheUpdateScreenForcedOrNot() {
        SERVER.publishRelease("2", "修复若干问题", true);
        // Each home() call starts a fresh screen. The forced release must reach Update with
        // isForce true and its notes inside the serialized AppUpdate.
        Intent forced = awaitStarted(home(), Update.class);
        assertTrue(forced.getBooleanExtra("isForce", false));
        assertEquals("修复若干问题", ((AppUpdate) forced.getSerializableExtra("result")).content);
        assertEquals("400-000-0000", AppContext.getServiceNum());

        // A newer release published as optional checks the other branch on a new screen; its
        // download URL must end at download/app.apk.
        SERVER.publishRelease("3", "新功能", false);
        Intent optional = awaitStarted(home(), Update.class);
        assertFalse(optional.getBooleanExtra("isForce", true));
        assertTrue(optional.getStringExtra("URL").endsWith("download/app.apk"));
    }

    @Test
    public void totalsBannersAndUnreadNoticesShow() throws Exception {
        UISubMain home = home();
        // Both totals are awaited together, because they are only shown once the server's answer
        // has come back after the screen is built.
        await(() -> text(home, R.id.tv_trade_amount).equals("2850.00元")
                && text(home, R.id.tv_settle_amount).equals("7320.00元"));

        ImageCycleView banner = home.findViewById(R.id.sub_main_lb);
        await(() -> ((ViewPager) banner.getChildAt(0)).getAdapter().getCount() == 2);
        // The banner list is also kept in AppContext as a string, and String2SceneList must turn
        // it back into the same two entries.
        assertEquals(2, com.zenvito.servicecentre.utils.Tools.String2SceneList(AppContext.getImaList()).size());
        View root = home.getWindow().getDecorView();
        // ViewPager creates its page views while it is measured, so the decor view is measured and
        // laid out at 480 by 800 before the first page is looked up and clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ((ViewPager) banner.getChildAt(0)).getChildAt(0).performClick();
        String link = awaitStarted(home, UIADWebShow.class).getStringExtra("url");
        assertTrue(link, link.startsWith(SERVER.baseUrl() + "page/credit.html?customerNo=M10000001&openId=M10000001&source=APP&v="));

        // The notice screen is expected to open without any click; its two URLs and a count of two
        // go with the red-point icon on the header button.
        Intent notices = awaitStarted(home, UIAppGongGaoMessageShow.class);
        assertEquals(2, notices.getStringArrayListExtra("urls").size());
        assertEquals(2, AppContext.newMsgAcount);
        assertEquals(R.drawable.message_red_point,
                shadowOf(((ImageView) home.findViewById(R.id.iv_header_right_btn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pullToRefreshAsksAgainAndAnExpiredSessionGoesBackToLogin() {
        UISubMain home = home();
        await(() -> text(home, R.id.tv_trade_amount).equals("2850.00元"));
        ((TextView) home.findViewById(R.id.tv_trade_amount)).setText("");
        home.onRefresh();
        await(() -> text(home, R.id.tv_trade_amount).equals("2850.00元"));

        // After the server expires sessions, the next refresh must send the user to login and
        // clear the login status.
        SERVER.expireSessions();
        home.onRefresh();
        awaitStarted(home, UILogin.class);
        assertFalse(AppContext.isLoginStatus());
    }

    @Test
    public void theHeaderAndRecordLinksOpenTheirScreens() {
        UISubMain home = home();
        tap(home.findViewById(R.id.iv_header_right_btn));
        awaitStarted(home, UIMsgCenterList.class);
        tap(home.findViewById(R.id.tv_get_amount_record));
        awaitStarted(home, UITradeRecord.class);
        tap(home.findViewById(R.id.tv_settle_amount_record));
        awaitStarted(home, UISettleRecord.class);
    }
}
