/*
 * Creates the UIIdentityAuth_ViewBinding that binds a UIIdentityAuth's views and returns it as the
 * Unbinder.
 */
package com.zenvito.servicecentre.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UIIdentityAuth_ViewBinder implements ViewBinder<UIIdentityAuth> {
  @Override public Unbinder bind(Finder finder, UIIdentityAuth target, Object source) {
    return new UIIdentityAuth_ViewBinding<>(target, finder, source);
  }
}
