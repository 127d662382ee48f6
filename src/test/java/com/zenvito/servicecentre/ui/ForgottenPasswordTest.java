package com.zenvito.servicecentre.ui;

import android.content.Intent;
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
    public void thePhoneStepChecksTheNumberAndHandsItOn() {
        UIForgotPhone phoneStep = Robolectric.buildActivity(UIForgotPhone.class).setup().get();
        assertFalse(phoneStep.findViewById(R.id.btn_next).isEnabled());

        ((EditText) phoneStep.findViewById(R.id.et_phone)).setText("12345");
        assertTrue(phoneStep.findViewById(R.id.btn_next).isEnabled());
        phoneStep.findViewById(R.id.btn_next).performClick();
        assertEquals(phoneStep.getString(R.string.forgot_phone_error), ShadowToast.getTextOfLatestToast());

        ((EditText) phoneStep.findViewById(R.id.et_phone)).setText("13800138000");
        phoneStep.findViewById(R.id.btn_next).performClick();
        Intent next = Backend.awaitStarted(phoneStep, UIFindPwd.class);
        assertEquals("13800138000", next.getStringExtra("phone"));
    }

    @Test
    public void thePasswordStepNeedsAllThreeFieldsAndAMatchingRulePassword() {
        UIFindPwd pwdStep = Robolectric.buildActivity(UIFindPwd.class).setup().get();
        EditText pwd = pwdStep.findViewById(R.id.et_forgot_new_pwd);
        EditText again = pwdStep.findViewById(R.id.et_forgot_repwd);
        pwd.setText("abc123");
        again.setText("abc124");
        assertFalse(pwdStep.findViewById(R.id.tv_next).isEnabled());
        ((EditText) pwdStep.findViewById(R.id.et_auth_code)).setText("1234");
        assertTrue(pwdStep.findViewById(R.id.tv_next).isEnabled());

        Backend.tap(pwdStep.findViewById(R.id.tv_next));
        assertEquals(pwdStep.getString(R.string.chg_not_equal_pwd_hint), ShadowToast.getTextOfLatestToast());
        pwd.setText("123456");
        again.setText("123456");
        Backend.tap(pwdStep.findViewById(R.id.tv_next));
        assertEquals(pwdStep.getString(R.string.password_rule), ShadowToast.getTextOfLatestToast());

        Backend.tap(pwdStep.findViewById(R.id.rl_send_code));
        assertEquals(pwdStep.getString(R.string.fu_new_phone_err_tips), ShadowToast.getTextOfLatestToast());
    }
}
