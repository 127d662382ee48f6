/*
 * Checks the main screen UINavi: its bottom tabs, the back-key exit and the session-timeout
 * broadcast. The tab test sets AppContext.whichPage before creating the screen, because the first
 * selected tab follows it. Each tab tap writes its page back to whichPage and swaps the selected
 * and plain icons. The back test sends key events through dispatchKeyEvent. The timeout test
 * creates and destroys one UINavi before opening another, so the broadcast can show whether a
 * destroyed host still reacts.
 */
package com.zenvito.servicecentre.ui;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.ui.login.UILogin;
import com.zenvito.servicecentre.utils.vo.NaviPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UINaviTest extends Backend {

    /**
     * Returns the resource the image view's drawable was created from, so icons are compared by
     * resource id.
     */
    private static int icon(UINavi navi, int id) {
        return shadowOf(((ImageView) navi.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theTabsSwitchAndTheChoiceIsKept() {
        // With SERVICE set before creation, the screen opens on the "application" tab.
        AppContext.whichPage = NaviPage.SERVICE;
        UINavi navi = Robolectric.buildActivity(UINavi.class).setup().get();
        assertEquals("application", UINavi.mTabHost.getCurrentTabTag());
        assertEquals(R.drawable.service_selected, icon(navi, R.id.application));

        navi.findViewById(R.id.mine_ll).performClick();
        assertEquals(NaviPage.MERCHANT, AppContext.whichPage);
        assertEquals("mine", UINavi.mTabHost.getCurrentTabTag());
        assertEquals(R.drawable.merchant_selected, icon(navi, R.id.mine));
        assertEquals(R.drawable.service, icon(navi, R.id.application));
        // The colour is compared as a full ARGB int, including the opaque alpha.
        assertEquals(0xFF4780F7, ((TextView) navi.findViewById(R.id.mine_title)).getCurrentTextColor());

        navi.findViewById(R.id.pay_card_ll).performClick();
        assertEquals(NaviPage.MAIN, AppContext.whichPage);
        assertEquals("pay_card", UINavi.mTabHost.getCurrentTabTag());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        UINavi navi = Robolectric.buildActivity(UINavi.class).setup().get();
        View tab = navi.findViewById(R.id.pay_card_ll);
        // The tab must be focusable and focused for the key event to reach its key listener.
        tab.setFocusable(true);
        tab.requestFocus();
        int[] heard = new int[1];
        // The listener records the key code and returns true for any non-zero code, consuming the
        // event.
        tab.setOnKeyListener((view, code, event) -> (heard[0] = code) != 0);
        navi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(KeyEvent.KEYCODE_ENTER, heard[0]);    // other keys reach the views

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit hint, and a second press right after finishes
        // the screen.
        navi.dispatchKeyEvent(back);
        assertEquals(navi.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(navi.isFinishing());
        navi.dispatchKeyEvent(back);
        assertTrue(navi.isFinishing());
    }

    @Test
    public void theSessionTimeoutLogsOutAndLeadsToLogin() {
        loggedIn("M10000001");
        // This screen runs through its whole lifecycle to destroy before the broadcast, so by then
        // it must no longer react.
        UINavi closed = Robolectric.buildActivity(UINavi.class).setup().pause().stop().destroy().get();
        UINavi navi = Robolectric.buildActivity(UINavi.class).setup().get();
        // The timeout arrives as a local broadcast with this action, and idling the main looper
        // for one second lets its handling run.
        LocalBroadcastManager.getInstance(navi).sendBroadcast(new Intent("com.zenvito.servicecentre.timeout_broadcast"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AppContext.isLoginStatus());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNotSame(closed, ((ContextWrapper) shown.getContext()).getBaseContext());    // a closed host hears nothing
        }

        // The reminder dialog comes from the live screen; confirming it starts UILogin and
        // finishes that screen.
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind.isShowing());
        remind.findViewById(R.id.btn_complete).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UILogin.class.getName(), login.getComponent().getClassName());
        assertTrue(navi.isFinishing());
    }
}
