/*
 * Binds UILogin's views and listeners. The constructor finds each required view by id, casts it
 * and assigns it to the activity's field, keeping the views that carry listeners so unbind() can
 * detach them. Clicks on the login button, send-code area and forgot-phone link all go to
 * UILogin.onClick. Text changes in the two inputs go to onLoginNameChange and onLoginPwdChange.
 */
package com.zenvito.servicecentre.ui.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity_ViewBinding;
import com.zenvito.servicecentre.widget.ExpandableEditText;
import com.zenvito.servicecentre.widget.LinearLayout;

public class UILogin_ViewBinding<T extends UILogin> extends BaseActivity_ViewBinding<T> {
  /**
   * Views and watchers kept only so unbind() can remove the listeners attached here.
   */
  private View tvLoginView;
  private TextWatcher verifyCodeWatcher;
  private View verifyCodeView;
  private TextWatcher loginNameWatcher;
  private View loginNameView;
  private View sendCodeView;
  private View forgotPhoneView;

  public UILogin_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    target.mIvLogo = finder.findRequiredView(source, R.id.iv_logo, "field 'mIvLogo'");
    target.mView = finder.findRequiredView(source, R.id.tv_header_left_btn, "field 'mView'");
    // findRequiredView throws if the id is missing, and the description text names the field and
    // method in that error.
    view = finder.findRequiredView(source, R.id.tv_login, "field 'mTvLogin' and method 'onClick'");
    target.mTvLogin = finder.castView(view, R.id.tv_login, "field 'mTvLogin'", TextView.class);
    tvLoginView = view;
    // DebouncingOnClickListener ignores a second click that lands while the first is still being
    // handled, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLlRoot = finder.findRequiredViewAsType(source, R.id.ll_login_root, "field 'mLlRoot'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.et_verify_code, "field 'mVerifyCode' and method 'onLoginPwdChange'");
    target.mVerifyCode = finder.castView(view, R.id.et_verify_code, "field 'mVerifyCode'", ExpandableEditText.class);
    verifyCodeView = view;
    // Only onTextChanged forwards, passing the new text so onLoginPwdChange can update bit 0x02 of
    // loginState.
    verifyCodeWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onLoginPwdChange(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(verifyCodeWatcher);
    view = finder.findRequiredView(source, R.id.et_login_name, "field 'mEtLoginName' and method 'onLoginNameChange'");
    target.mEtLoginName = finder.castView(view, R.id.et_login_name, "field 'mEtLoginName'", ExpandableEditText.class);
    loginNameView = view;
    // Forwards to onLoginNameChange, which updates bit 0x01; UILogin adds its own watcher on this
    // input too.
    loginNameWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onLoginNameChange(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(loginNameWatcher);
    view = finder.findRequiredView(source, R.id.rl_send_code, "field 'mSendVerifyCode' and method 'onClick'");
    target.mSendVerifyCode = finder.castView(view, R.id.rl_send_code, "field 'mSendVerifyCode'", RelativeLayout.class);
    sendCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvSendVerifyCode = finder.findRequiredViewAsType(source, R.id.tv_send_verifycode, "field 'mTvSendVerifyCode'", TextView.class);
    // This link has no field in UILogin; only its click listener is bound.
    view = finder.findRequiredView(source, R.id.tv_forgot_phone, "method 'onClick'");
    forgotPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Reverses the constructor: clears every field it set on the target, then removes the click
   * listeners and text watchers so the views no longer reference the activity.
   */
  @Override public void unbind() {
    // Kept in a local so the target's fields can still be cleared after the base class unbinds.
    T target = this.target;
    super.unbind();

    target.mIvLogo = null;
    target.mView = null;
    target.mTvLogin = null;
    target.mLlRoot = null;
    target.mVerifyCode = null;
    target.mEtLoginName = null;
    target.mSendVerifyCode = null;
    target.mTvSendVerifyCode = null;

    tvLoginView.setOnClickListener(null);
    tvLoginView = null;
    ((TextView) verifyCodeView).removeTextChangedListener(verifyCodeWatcher);
    verifyCodeWatcher = null;
    verifyCodeView = null;
    ((TextView) loginNameView).removeTextChangedListener(loginNameWatcher);
    loginNameWatcher = null;
    loginNameView = null;
    sendCodeView.setOnClickListener(null);
    sendCodeView = null;
    forgotPhoneView.setOnClickListener(null);
    forgotPhoneView = null;
  }
}
