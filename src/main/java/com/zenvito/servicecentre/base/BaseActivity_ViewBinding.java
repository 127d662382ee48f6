/*
 * Connects BaseActivity's header views from the layout to its fields when constructed, and undoes
 * this in unbind.
 */
package com.zenvito.servicecentre.base;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.zenvito.servicecentre.R;

/**
 * Binds the header every BaseActivity layout holds: the title, the line under it and the back
 * button, whose click goes to the activity's onClick.
 */
public class BaseActivity_ViewBinding<T extends BaseActivity> implements Unbinder {
  protected T target;
  private View leftBtnView;

  public BaseActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;
    target.mTvTitle = finder.findRequiredViewAsType(source, R.id.tv_header_title, "field 'mTvTitle'", TextView.class);
    target.mVLine = finder.findRequiredView(source, R.id.v_header_line, "field 'mVLine'");
    // All three views are required, so if any is missing from the layout the finder throws.
    leftBtnView = finder.findRequiredView(source, R.id.tv_header_left_btn, "method 'onClick'");
    // The debouncing listener drops clicks that arrive in quick succession.
    leftBtnView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mTvTitle = null;
    target.mVLine = null;
    // The listener holds the target, so it is removed to release the activity.
    leftBtnView.setOnClickListener(null);
    leftBtnView = null;
    this.target = null;
  }
}
