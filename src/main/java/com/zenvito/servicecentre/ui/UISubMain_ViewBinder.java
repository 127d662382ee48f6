/*
 * Butter Knife binder for UISubMain: bind wraps target, finder and source in UISubMain_ViewBinding
 * and returns it as the Unbinder.
 */
package com.zenvito.servicecentre.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UISubMain_ViewBinder implements ViewBinder<UISubMain> {
  @Override
  public Unbinder bind(Finder finder, UISubMain target, Object source) {
    return new UISubMain_ViewBinding<>(target, finder, source);
  }
}
