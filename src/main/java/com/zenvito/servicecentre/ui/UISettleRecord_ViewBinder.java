/*
 * Gives ButterKnife a binder for UISettleRecord that builds a UISettleRecord_ViewBinding, whose
 * unbind undoes the binding.
 */
package com.zenvito.servicecentre.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UISettleRecord_ViewBinder implements ViewBinder<UISettleRecord> {
  @Override public Unbinder bind(Finder finder, UISettleRecord target, Object source) {
    return new UISettleRecord_ViewBinding<>(target, finder, source);
  }
}
