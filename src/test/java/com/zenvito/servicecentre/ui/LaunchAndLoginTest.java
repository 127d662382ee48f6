/*
 * Checks the app's entry and login flow under Robolectric, using the helpers inherited from
 * Backend (tap, await, awaitStarted, open) and its SERVER. The launch test starts UIAppStart the
 * way the launcher would, then advances the main looper so that its delayed hand-off to UILogin
 * runs. The login tests type a phone number into UILogin and request a code. They then read back
 * the code SERVER issued for that number and follow the chain UILogin to UIChooseCustomer to
 * UINavi, checking what AppContext holds at the end. The refusal test covers a number that is too
 * short and a wrong code.
 */
package com.zenvito.servicecentre.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.ui.login.UIChooseCustomer;
import com.zenvito.servicecentre.ui.login.UILogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest extends Backend {

    @Test
    public void launchRecordsTheDeviceAndOpensLoginWhenLoggedOut() {
        // The intent carries the MAIN action and the LAUNCHER category, so UIAppStart starts the
        // same way the home screen starts it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), UIAppStart.class.getName());
        ActivityController<UIAppStart> start = Robolectric.buildActivity(UIAppStart.class, launcher).setup();
        // setup() runs onCreate through onResume, so by this point the start screen has already
        // stored a device id and the display width in AppContext.
        assertFalse(AppContext.getDevUniqueID().isEmpty());
        assertTrue(AppContext.getDisplayWidth() > 0);

        // Advancing the main looper's clock by 600 ms lets posted delayed work run; without this
        // step no next activity would have started yet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(UILogin.class.getName(), next.getComponent().getClassName());
        assertTrue(start.get().isFinishing());
    }

    /**
     * The same number is typed into the form and used to look up the issued code on SERVER, so the
     * two uses must stay equal.
     */
    private static final String PHONE = "13800138000";

    @Test
    public void loginWithTheSentCodeBindsTheChosenCustomer() {
        UILogin login = Robolectric.buildActivity(UILogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText(PHONE);
        Backend.tap(login.findViewById(R.id.rl_send_code));
        // The toast appears only once the send-code request answers, so the test waits for it
        // instead of checking at once.
        Backend.await(() -> login.getString(R.string.forgot_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        // After a send, the send-code button stays unclickable, which blocks an immediate second
        // request.
        assertFalse(login.findViewById(R.id.rl_send_code).isClickable());

        ((EditText) login.findViewById(R.id.et_verify_code)).setText(Backend.SERVER.verificationCode(PHONE));
        Backend.tap(login.findViewById(R.id.tv_login));
        // The chooser is started with the customer list in its "list" extra, and this number
        // yields five entries.
        Intent choose = Backend.awaitStarted(login, UIChooseCustomer.class);
        assertEquals(5, ((ArrayList<?>) choose.getSerializableExtra("list")).size());

        // open starts the chooser with that same intent, so it reads the list the login screen
        // passed along.
        UIChooseCustomer chooser = open(UIChooseCustomer.class, choose);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) chooser.findViewById(R.id.rv_customer_list);
        // Measuring the RecyclerView and laying it out at 480 by 800 makes it create its row
        // views; before layout, getChildAt(0) has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("示例便利店（朝阳店）", ((TextView) list.getChildAt(0).findViewById(R.id.tv_text)).getText().toString());
        // Picking the first row completes the login: UINavi opens, and AppContext then holds the
        // login flag, that row's customer number and a non-empty session key.
        Backend.tap(list.getChildAt(0).findViewById(R.id.rl_root));
        Backend.awaitStarted(chooser, UINavi.class);
        assertTrue(AppContext.isLoginStatus());
        assertEquals("M10000001", AppContext.getCustomerNo());
        assertFalse(AppContext.getIdentifyKey().isEmpty());
    }

    @Test
    public void aShortPhoneOrAWrongCodeIsRefused() {
        UILogin login = Robolectric.buildActivity(UILogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText("1380013");
        Backend.tap(login.findViewById(R.id.rl_send_code));
        // The assertion follows the tap with no wait, so the short number must be refused
        // synchronously with the tip toast.
        assertEquals(login.getString(R.string.fu_new_phone_err_tips), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_login_name)).setText(PHONE);
        Backend.tap(login.findViewById(R.id.rl_send_code));
        Backend.await(() -> Backend.SERVER.verificationCode(PHONE) != null);
        // Picks whichever of two six-digit codes differs from the one SERVER issued, so the typed
        // code is wrong whatever code was sent.
        String wrong = Backend.SERVER.verificationCode(PHONE).equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(wrong);
        Backend.tap(login.findViewById(R.id.tv_login));
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
