/*
 * First step of password recovery: the user types a phone number, and a VerifyFrame registered on
 * this activity enables the next button through onAllowSubmit and reports field problems through
 * onError. Tapping next checks the network, then the phone format, then the frame's verify(). Only
 * when all three pass does it open UIFindPwd with the number in the phone extra. The header's left
 * button finishes the activity.
 */
package com.zenvito.servicecentre.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.annotation.Verify;
import com.zenvito.servicecentre.base.BaseActivity;
import com.zenvito.servicecentre.frame.VerifyFrame;
import com.zenvito.servicecentre.utils.Tools;

/**
 * 找回密码第一步（手机验证）
 */
public class UIForgotPhone extends BaseActivity implements View.OnClickListener, VerifyFrame.OnAllowSubmitListener, VerifyFrame.OnErrorListener {

    private VerifyFrame mVerifyFrame;

    @Verify private TextView mEtPhone;
    private TextView mBtnNext;

    @Override public int layoutResId() {
        return R.layout.activity_forgot_password;
    }

    @Override public void initViews() {
        setTitle(R.string.find_pwd_s);
        mVLine.setVisibility(View.VISIBLE);
        mVerifyFrame = new VerifyFrame();
        Tools.figureCount(this, "load_retrieve_password_first_step");
        findViewById(R.id.tv_header_left_btn).setOnClickListener(this);

        mEtPhone = (TextView) findViewById(R.id.et_phone);
        mBtnNext = (TextView) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);

        // Listeners are set right after registration; onAllowSubmit is the only code here that
        // enables or disables mBtnNext.
        mVerifyFrame.register(this);
        mVerifyFrame.setOnAllowSubmitListener(this);
        mVerifyFrame.setOnErrorListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // The network is checked before the phone format, so an offline user sees the
                // connection notice even when the number is also malformed.
                if (!Tools.isNetAvail(this)) {
                    Tools.showNotify(this, getString(R.string.no_net_conn));
                    return;
                }
                if (Tools.isPhone(Tools.s(mEtPhone))) {
                    if (mVerifyFrame.verify()) {
                        Tools.showDialog(this);
                        // The key phone must match the getStringExtra call in UIFindPwd.initViews,
                        // which is the only way the next screen gets the number.
                        Intent intent = new Intent(this, UIFindPwd.class);
                        intent.putExtra("phone", Tools.s(mEtPhone));
                        startActivity(intent);
                    }
                } else {
                    Tools.showNotify(this, getString(R.string.forgot_phone_error));
                }
                break;
            case R.id.tv_header_left_btn:
                finish();
                break;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        mVerifyFrame.destroy();
        mVerifyFrame = null;
    }

    @Override
    public void onError(View view, int errorCode) {
        switch (view.getId()) {
            // Only the phone field has an error message; errors from any other view are ignored,
            // and errorCode is not read.
            case R.id.et_phone:
                Tools.showNotify(this, getString(R.string.fu_new_phone_err_tips1));
                break;
        }
    }

    @Override
    public void onAllowSubmit(boolean isAllowSubmit) {
        mBtnNext.setEnabled(isAllowSubmit);
    }

}
