package com.zenvito.servicecentre.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Entry point that creates the binding for a UIADWebShow.
 */
public final class UIADWebShow_ViewBinder implements ViewBinder<UIADWebShow> {
  @Override
  public Unbinder bind(Finder finder, UIADWebShow target, Object source) {
    // Each bind call gets its own binding, which has to be unbound on its own.
    return new UIADWebShow_ViewBinding<>(target, finder, source);
  }
}
