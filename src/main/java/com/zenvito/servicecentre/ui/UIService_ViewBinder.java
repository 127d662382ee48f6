package com.zenvito.servicecentre.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class UIService_ViewBinder implements ViewBinder<UIService> {
  @Override
  public Unbinder bind(Finder finder, UIService target, Object source) {
    // Creates the binding that fills UIService's annotated views.
    return new UIService_ViewBinding<>(target, finder, source);
  }
}
