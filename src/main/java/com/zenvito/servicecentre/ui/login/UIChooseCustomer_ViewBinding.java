/*
 * Binds the views of UIChooseCustomer after the base class has bound its own. It places the
 * RecyclerView in target.mRvList and routes clicks on the header's left button to target.onClick.
 * unbind undoes both, clearing the field and the button's listener.
 */
package com.zenvito.servicecentre.ui.login;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity_ViewBinding;

public class UIChooseCustomer_ViewBinding<T extends UIChooseCustomer> extends BaseActivity_ViewBinding<T> {
  /**
   * Kept so that unbind can remove the click listener it installs.
   */
  private View tvHeaderLeftBtnView;

  public UIChooseCustomer_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    // A required lookup fails with the given description if the view is not in the layout.
    target.mRvList = finder.findRequiredViewAsType(source, R.id.rv_customer_list, "field 'mRvList'", RecyclerView.class);
    View view;
    view = finder.findRequiredView(source, R.id.tv_header_left_btn, "method 'onClick'");
    tvHeaderLeftBtnView = view;
    // The debouncing listener drops a click that comes right after another, so onClick does not
    // run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is saved before super.unbind, then used to clear the list field afterwards.
    T target = this.target;
    super.unbind();
    target.mRvList = null;

    tvHeaderLeftBtnView.setOnClickListener(null);
    tvHeaderLeftBtnView = null;
  }
}
