/*
 * Binds UIIntroduction's views for ButterKnife, and unbind undoes the binding. The constructor
 * looks up the header button and the WebView and stores them in the activity's fields. It also
 * routes taps on the button to onClick through a debouncing listener. unbind clears these fields
 * and the listener again.
 */
package com.zenvito.servicecentre.ui.uimine;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity_ViewBinding;

public class UIIntroduction_ViewBinding<T extends UIIntroduction> extends BaseActivity_ViewBinding<T> {
  /**
   * The button is kept here so that unbind can remove its click listener.
   */
  private View headerLeftBtnView;

  public UIIntroduction_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    View view;
    // A findRequired lookup fails when the layout has no view with this id; the message names the
    // field and method that needed it.
    view = finder.findRequiredView(source, R.id.tv_header_left_btn, "field 'mHeaderLeftBtn' and method 'onClick'");
    target.mHeaderLeftBtn = finder.castView(view, R.id.tv_header_left_btn, "field 'mHeaderLeftBtn'", TextView.class);
    headerLeftBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mWebView = finder.findRequiredViewAsType(source, R.id.ui_wv_instruction, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    // After unbind these fields are null, so the activity must not touch the button or the WebView
    // after it is unbound.
    target.mHeaderLeftBtn = null;
    target.mWebView = null;

    headerLeftBtnView.setOnClickListener(null);
    headerLeftBtnView = null;

  }
}
