/*
 * Connects UIIdentityAuth's views. The constructor looks up both views by id, treats each as
 * required and fails if either is absent, then routes taps on the start-scan view to
 * target.onClick. unbind undoes this: it clears both fields and removes the listener.
 */
package com.zenvito.servicecentre.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity_ViewBinding;

public class UIIdentityAuth_ViewBinding<T extends UIIdentityAuth> extends BaseActivity_ViewBinding<T> {
  /**
   * Kept so that unbind can remove the click listener set on this view.
   */
  private View view2131558544;

  public UIIdentityAuth_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    target.mTvHintContent = finder.findRequiredViewAsType(source, R.id.tv_identify_hint_content, "field 'mTvHintContent'", TextView.class);
    View view;
    // One lookup serves both the mTVScan field and the click binding.
    view = finder.findRequiredView(source, R.id.tv_start_scan, "field 'mTVScan' and method 'onClick'");
    target.mTVScan = finder.castView(view, R.id.tv_start_scan, "field 'mTVScan'", TextView.class);
    view2131558544 = view;
    // The debouncing listener lets only one of several rapid taps through to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.mTvHintContent = null;
    target.mTVScan = null;

    // The listener comes off before the reference is dropped, so the view no longer calls back
    // into the target.
    view2131558544.setOnClickListener(null);
    view2131558544 = null;
  }
}
