/*
 * Second step of password recovery: it takes the phone number passed in by the previous screen,
 * lets the user request a verification code, then submits the code and a new password. Three text
 * handlers feed valid(), which keeps a bit mask in checkState and enables the next button only
 * when all three fields have text. Tapping send-code calls CardInfoModel.sendFindPwdCode; on a
 * 0000 reply, mSendCodeCall starts a countdown through mHandler that locks the send-code area.
 * Tapping next runs validate() and then resetPassword, and observer finishes the activity when
 * that reply succeeds.
 */
package com.zenvito.servicecentre.ui.login;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenvito.okhttp.responseBean.JSONEntity;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity;
import com.zenvito.servicecentre.model.CardInfoModel;
import com.zenvito.servicecentre.utils.Tools;
import com.zenvito.servicecentre.utils.VerifyTools;

/**
 * 找回登录密码 页面
 */
public class UIFindPwd extends BaseActivity {
    @BindView(R.id.et_forgot_new_pwd)
    EditText mEtNewPwd;
    @BindView(R.id.et_forgot_repwd)
    EditText mEtRePwd;
    @BindView(R.id.et_auth_code)
    EditText mEtAuthCode;
    private boolean isSingleCustom;
    private boolean isBigPos;
    private String phone;
    private String customerNo;

    @BindView(R.id.tv_next)
    View mTvNext;
    @BindView(R.id.rl_send_code)
    RelativeLayout mRlGetAuthCode;
    /**
     * Seconds left on the resend countdown; mHandler decrements it and puts it back to 60 when it
     * reaches 0, so the next countdown starts full.
     */
    private int mCount = 60;
    /**
     * The only message code mHandler acts on; any other code falls to the default branch and is
     * ignored.
     */
    private static final int COUNT_DOWN = 1;

    @BindView(R.id.tv_send_verifycode)
    TextView mTvGetAuthCode;
    private String isPerson;

    @Override
    public int layoutResId() {
        return R.layout.activity_forgot_pwd2;
    }

    @Override
    public void initViews() {
        mVLine.setVisibility(View.VISIBLE);
        setTitle(R.string.login_find_pwd);
        // UIForgotPhone sets this extra from its phone field, and it is the only source of the
        // number here, so if the extra is absent the send-code tap shows the empty-phone notice.
        phone = getIntent().getStringExtra("phone");
    }

    @OnTextChanged(value = R.id.et_forgot_new_pwd, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onNewPwd(CharSequence s, int start, int before, int count) {
        boolean isEmpty = TextUtils.isEmpty(s);
        // Bit 0x08 marks the new-password field; 0x10 and 0x20 below mark the confirmation and
        // code fields.
        valid(isEmpty, 0x08);
    }

    @OnTextChanged(value = R.id.et_forgot_repwd, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onRePwd(CharSequence s, int start, int before, int count) {
        boolean isEmpty = TextUtils.isEmpty(s);
        valid(isEmpty, 0x10);
    }

    @OnTextChanged(value = R.id.et_auth_code, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onAuthCode(CharSequence s, int start, int before, int count) {
        boolean isEmpty = TextUtils.isEmpty(s);
        valid(isEmpty, 0x20);
    }

    /**
     * Both the next button and the send-code area reach this method through the debounced
     * listeners set up in UIFindPwd_ViewBinding.
     */
    @OnClick({R.id.tv_next, R.id.rl_send_code})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_next:
                // The enabled button only means the fields are non-empty; validate() checks the
                // password rule and the match before any request goes out.
                if (validate()) {
                    // No progress dialog is shown for this call; its reply is handled by observer.
                    CardInfoModel.getInstance().resetPassword(phone, Tools.s(mEtAuthCode), Tools.s(mEtNewPwd), observer);
                }
                break;

            case R.id.rl_send_code:
                // Empty, malformed and valid phone numbers each get their own branch; only a valid
                // number shows the progress dialog and sends the request.
                if (TextUtils.isEmpty(phone)) {
                    Tools.showNotify(this, getString(R.string.fu_new_phone_err_tips));
                    return;
                } else if (Tools.isPhone(phone)) {
                    Tools.showDialog(this);
                    CardInfoModel.getInstance().sendFindPwdCode(phone, mSendCodeCall);
                } else {
                    Tools.showNotify(this, getString(R.string.forgot_phone_error));
                }
                break;
        }
    }

    /**
     * Bit mask of non-empty fields: 0x08 is the new password, 0x10 the confirmation and 0x20 the
     * code. It starts at 0, with no field counted.
     */
    private int checkState = 0x00;

    /**
     * Non-empty text ORs the field's bit in; empty text XORs it, so the bit flips rather than
     * being cleared. The next button is enabled only when all three bits are set (0x38).
     */
    private void valid(boolean isEmpty, int mask) {
        // For example, typing into all three fields gives 0x08|0x10|0x20 = 0x38 and enables next;
        // deleting the code text then XORs 0x20 away, leaving 0x18, which disables it.
        mTvNext.setEnabled((checkState = isEmpty ? (checkState ^ mask) : (checkState | mask)) == 0x38);
    }

    private boolean validate() {
        boolean status = false;
        String pwdStr = Tools.s(mEtNewPwd);
        // status first holds the password-rule result, and only when that passes is it overwritten
        // by the equality check. So at most one notice is shown, and a rule failure is reported
        // instead of a mismatch.
        if (status = VerifyTools.isRealPwd(pwdStr)) {
            if (!(status = pwdStr.equals(Tools.s(mEtRePwd)))) {
                Tools.showNotify(getBaseContext(), getString(R.string.chg_not_equal_pwd_hint));
            }
        } else
            Tools.showNotify(getBaseContext(), getString(R.string.password_rule));
        return status;
    }

    private void clearForm() {
        mEtNewPwd.setText("");
        mEtRePwd.setText("");
    }

    private SimpleObserver<JSONEntity<Object>> mSendCodeCall = new SimpleObserver<JSONEntity<Object>>() {

        @Override
        public void onParse(JSONEntity<Object> response) {
            // The dialog opened before sendFindPwdCode is closed first, so it disappears on every
            // reply, including a null one, which otherwise shows nothing.
            Tools.closeDialog();
            if (response != null) {
                if (!TextUtils.isEmpty(response.returnCode)) {
                    if (TextUtils.equals("0000", response.returnCode)) {
                        Tools.showNotify(UIFindPwd.this, getString(R.string.forgot_code_sent));

                        // Locking the send-code area and posting COUNT_DOWN at once starts the
                        // countdown without a one-second wait; mHandler removes the lock when the
                        // countdown ends.
                        mRlGetAuthCode.setClickable(false);
                        mHandler.sendEmptyMessage(COUNT_DOWN);
                        mTvGetAuthCode.setTextColor(getResources().getColor(R.color._999999));
                    } else {
                        // Codes other than 0000 show the server's message, or fixed fallback text
                        // when that message is empty; an empty returnCode gets the same fallback.
                        Tools.showNotify(UIFindPwd.this, TextUtils.isEmpty(response.returnMsg) ? "获取数据失败" : response.returnMsg);
                    }
                } else {
                    Tools.showNotify(UIFindPwd.this, "获取数据失败");
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_DOWN:
                    // Trace: the first message turns 60 into 59 and shows it. Each later message,
                    // one second apart, lowers the count by one. The message that shows 0
                    // schedules one more, and that one finds 0, resets to 60 and makes send-code
                    // tappable again.
                    if (mCount == 0) {
                        mCount = 60;
                        mRlGetAuthCode.setClickable(true);
                        mTvGetAuthCode.setTextColor(getResources().getColor(R.color._4886FF));
                        mTvGetAuthCode.setText(getString(R.string.t0_int_qp_get));
                    } else {
                        mCount--;
                        mTvGetAuthCode.setText(mCount + getString(R.string.t0_int_qp_rsend));
                        mHandler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
                    }

                    break;

                default:
                    break;
            }
        }

    };
    private SimpleObserver<JSONEntity> observer = new SimpleObserver<JSONEntity>() {
        @Override
        public void onParse(JSONEntity response) {
            // Success is returnCode 0000, the same code mSendCodeCall checks. On success the
            // activity closes; otherwise the server's message is shown and the typed form stays as
            // it is.
            if ("0000".equals(response.getReturnCode())) {
                Tools.showNotify(UIFindPwd.this.getBaseContext(), getString(R.string.chg_success));
                finish();
            } else {
                Tools.showNotify(UIFindPwd.this.getBaseContext(), response.getReturnMsg());
            }

        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending COUNT_DOWN messages breaks the delayed chain, which would otherwise
        // keep updating the views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }
}
