/*
 * Lets ButterKnife bind a UIIntroduction by creating its UIIntroduction_ViewBinding.
 */
package com.zenvito.servicecentre.ui.uimine;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UIIntroduction_ViewBinder implements ViewBinder<UIIntroduction> {
  @Override
  public Unbinder bind(Finder finder, UIIntroduction target, Object source) {
    return new UIIntroduction_ViewBinding<>(target, finder, source);
  }
}
