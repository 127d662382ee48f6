/*
 * Tests the two-step password reset. UIForgotPhone enables next as soon as a number is typed, but
 * moves on to UIFindPwd only for a valid one. UIFindPwd sends a code and resets the password only
 * when that code matches, then finishes with a success toast. The second test builds UIFindPwd
 * with no intent to check its local rules. Next stays disabled until all three fields have text,
 * matching passwords are checked before the password rule, and sending a code without a phone
 * number is refused.
 */
package com.zenvito.servicecentre.ui;

import android.widget.EditText;

import com.zenvito.servicecentre.Backend;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.ui.login.UIFindPwd;
import com.zenvito.servicecentre.ui.login.UIForgotPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgottenPasswordTest extends Backend {

    @Test
    public void thePhoneStepHandsOnTheNumberWhoseCodeResetsThePassword() {
        UIForgotPhone phoneStep = open(UIForgotPhone.class);
        assertFalse(phoneStep.findViewById(R.id.btn_next).isEnabled());

        ((EditText) phoneStep.findViewById(R.id.et_phone)).setText("12345");
        // Enabling depends only on the field having text; the five-digit number is refused only on
        // click.
        assertTrue(phoneStep.findViewById(R.id.btn_next).isEnabled());
        phoneStep.findViewById(R.id.btn_next).performClick();
        assertEquals(phoneStep.getString(R.string.forgot_phone_error), ShadowToast.getTextOfLatestToast());

        ((EditText) phoneStep.findViewById(R.id.et_phone)).setText("13800138000");
        phoneStep.findViewById(R.id.btn_next).performClick();
        UIFindPwd pwdStep = open(UIFindPwd.class, Backend.awaitStarted(phoneStep, UIFindPwd.class));
        Backend.tap(pwdStep.findViewById(R.id.rl_send_code));
        Backend.await(() -> pwdStep.getString(R.string.forgot_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The code is read after the sent toast appears, so the SERVER already holds it.
        String code = SERVER.verificationCode(PHONE);
        ((EditText) pwdStep.findViewById(R.id.et_forgot_new_pwd)).setText("abc123");
        ((EditText) pwdStep.findViewById(R.id.et_forgot_repwd)).setText("abc123");
        EditText codeField = pwdStep.findViewById(R.id.et_auth_code);
        // Picks a six-digit code sure to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        Backend.tap(pwdStep.findViewById(R.id.tv_next));
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must keep the screen open.
        assertFalse(pwdStep.isFinishing());

        codeField.setText(code);
        Backend.tap(pwdStep.findViewById(R.id.tv_next));
        Backend.await(pwdStep::isFinishing);
        assertEquals(pwdStep.getString(R.string.chg_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePasswordStepNeedsAllThreeFieldsAndAMatchingRulePassword() {
        // Built with no intent, so the screen has no phone number, which the last check relies on.
        UIFindPwd pwdStep = Robolectric.buildActivity(UIFindPwd.class).setup().get();
        EditText pwd = pwdStep.findViewById(R.id.et_forgot_new_pwd);
        EditText again = pwdStep.findViewById(R.id.et_forgot_repwd);
        pwd.setText("abc123");
        again.setText("abc124");
        // The code field is still empty, so next stays off even with both passwords typed.
        assertFalse(pwdStep.findViewById(R.id.tv_next).isEnabled());
        ((EditText) pwdStep.findViewById(R.id.et_auth_code)).setText("1234");
        assertTrue(pwdStep.findViewById(R.id.tv_next).isEnabled());

        Backend.tap(pwdStep.findViewById(R.id.tv_next));
        // The mismatch toast is read at once, with no await, so this check runs before anything
        // asynchronous.
        assertEquals(pwdStep.getString(R.string.chg_not_equal_pwd_hint), ShadowToast.getTextOfLatestToast());
        pwd.setText("123456");
        again.setText("123456");
        Backend.tap(pwdStep.findViewById(R.id.tv_next));
        // Equal passwords made only of digits still fail the password rule.
        assertEquals(pwdStep.getString(R.string.password_rule), ShadowToast.getTextOfLatestToast());

        Backend.tap(pwdStep.findViewById(R.id.rl_send_code));
        // With no phone number passed in, sending a code shows fu_new_phone_err_tips.
        assertEquals(pwdStep.getString(R.string.fu_new_phone_err_tips), ShadowToast.getTextOfLatestToast());
    }
}
