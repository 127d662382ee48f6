/*
 * Lets ButterKnife bind a UIMerchantCenterActivity by creating its
 * UIMerchantCenterActivity_ViewBinding for the given target and source.
 */
package com.zenvito.servicecentre.ui.uimine;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UIMerchantCenterActivity_ViewBinder implements ViewBinder<UIMerchantCenterActivity> {
  @Override
  public Unbinder bind(Finder finder, UIMerchantCenterActivity target, Object source) {
    return new UIMerchantCenterActivity_ViewBinding<>(target, finder, source);
  }
}
