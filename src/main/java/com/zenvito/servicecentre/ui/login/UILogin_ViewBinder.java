/*
 * Hands UILogin to UILogin_ViewBinding, whose constructor performs the view lookups and returns
 * the Unbinder.
 */
package com.zenvito.servicecentre.ui.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UILogin_ViewBinder implements ViewBinder<UILogin> {
  @Override 
  public Unbinder bind(Finder finder, UILogin target, Object source) {
    return new UILogin_ViewBinding<>(target, finder, source);
  }
}
