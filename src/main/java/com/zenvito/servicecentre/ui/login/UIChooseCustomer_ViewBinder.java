/*
 * Creates the UIChooseCustomer_ViewBinding that attaches views and click handling to a
 * UIChooseCustomer from the given finder and source.
 */
package com.zenvito.servicecentre.ui.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UIChooseCustomer_ViewBinder implements ViewBinder<UIChooseCustomer> {
  @Override public Unbinder bind(Finder finder, UIChooseCustomer target, Object source) {
    return new UIChooseCustomer_ViewBinding<>(target, finder, source);
  }
}
