/*
 * Connects UIFindPwd's fields and handlers to its layout for Butter Knife. The constructor finds
 * each required view, stores it in the target's field and attaches listeners. Each of the three
 * inputs gets a TextWatcher that passes only onTextChanged on to the matching handler, and next
 * and send-code each get a debounced click listener that calls onClick. The views that carry
 * listeners, along with their watchers, are kept in this object so that unbind() can later detach
 * exactly what was attached.
 */
package com.zenvito.servicecentre.ui.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity_ViewBinding;

public class UIFindPwd_ViewBinding<T extends UIFindPwd> extends BaseActivity_ViewBinding<T> {
  /**
   * Each view that has a watcher is kept together with that watcher, because
   * removeTextChangedListener needs the same instance that was added.
   */
  private View view2131558537;

  private TextWatcher view2131558537TextWatcher;

  private View view2131558540;

  private TextWatcher view2131558540TextWatcher;

  private View view2131558534;

  private TextWatcher view2131558534TextWatcher;

  private View view2131558542;

  private View view2131558531;

  public UIFindPwd_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    // findRequiredView fails when the id is not in the layout; the text names the field and method
    // for that failure message.
    view = finder.findRequiredView(source, R.id.et_forgot_new_pwd, "field 'mEtNewPwd' and method 'onNewPwd'");
    target.mEtNewPwd = finder.castView(view, R.id.et_forgot_new_pwd, "field 'mEtNewPwd'", EditText.class);
    view2131558537 = view;
    // Only onTextChanged is passed on; the before and after callbacks stay empty, matching the
    // TEXT_CHANGED callback requested in UIFindPwd.
    view2131558537TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onNewPwd(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131558537TextWatcher);
    view = finder.findRequiredView(source, R.id.et_forgot_repwd, "field 'mEtRePwd' and method 'onRePwd'");
    target.mEtRePwd = finder.castView(view, R.id.et_forgot_repwd, "field 'mEtRePwd'", EditText.class);
    view2131558540 = view;
    view2131558540TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onRePwd(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131558540TextWatcher);
    view = finder.findRequiredView(source, R.id.et_auth_code, "field 'mEtAuthCode' and method 'onAuthCode'");
    target.mEtAuthCode = finder.castView(view, R.id.et_auth_code, "field 'mEtAuthCode'", EditText.class);
    view2131558534 = view;
    view2131558534TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onAuthCode(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131558534TextWatcher);
    // mTvNext is declared as a plain View, so it is assigned without castView, while the three
    // input fields above are cast to EditText.
    view = finder.findRequiredView(source, R.id.tv_next, "field 'mTvNext' and method 'onClick'");
    target.mTvNext = view;
    view2131558542 = view;
    // DebouncingOnClickListener drops rapid repeated taps before calling the target's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_send_code, "field 'mRlGetAuthCode' and method 'onClick'");
    target.mRlGetAuthCode = finder.castView(view, R.id.rl_send_code, "field 'mRlGetAuthCode'", RelativeLayout.class);
    view2131558531 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // mTvGetAuthCode gets no listener, so unlike the other views it needs no field here for
    // unbind.
    target.mTvGetAuthCode = finder.findRequiredViewAsType(source, R.id.tv_send_verifycode, "field 'mTvGetAuthCode'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before super.unbind(), so the field clearing below does not
    // depend on what the base class leaves in this.target.
    T target = this.target;

    super.unbind();

    // Nulling the target's view fields releases the activity's references to the layout.
    target.mEtNewPwd = null;
    target.mEtRePwd = null;
    target.mEtAuthCode = null;
    target.mTvNext = null;
    target.mRlGetAuthCode = null;
    target.mTvGetAuthCode = null;

    ((TextView) this.view2131558537).removeTextChangedListener(this.view2131558537TextWatcher);
    this.view2131558537TextWatcher = null;
    this.view2131558537 = null;

    ((TextView) this.view2131558540).removeTextChangedListener(this.view2131558540TextWatcher);
    this.view2131558540TextWatcher = null;
    this.view2131558540 = null;

    ((TextView) this.view2131558534).removeTextChangedListener(this.view2131558534TextWatcher);
    this.view2131558534TextWatcher = null;
    this.view2131558534 = null;

    // Click listeners are cleared by setting null, which needs no saved listener instance, unlike
    // the text watchers.
    this.view2131558542.setOnClickListener(null);
    this.view2131558542 = null;
    this.view2131558531.setOnClickListener(null);
    this.view2131558531 = null;
  }
}
