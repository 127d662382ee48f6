/*
 * Passes Butter Knife's binding request for UIFindPwd to a new UIFindPwd_ViewBinding, which does
 * the lookups and sets up the listeners.
 */
package com.zenvito.servicecentre.ui.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UIFindPwd_ViewBinder implements ViewBinder<UIFindPwd> {
  @Override
  public Unbinder bind(Finder finder, UIFindPwd target, Object source) {
    return new UIFindPwd_ViewBinding<>(target, finder, source);
  }
}
