package com.zenvito.servicecentre.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class UIRecogntion_ViewBinder implements ViewBinder<UIRecogntion> {
  /**
   * Creates the binding that fills the annotated views of the target activity.
   */
  @Override
  public Unbinder bind(Finder finder, UIRecogntion target, Object source) {
    return new UIRecogntion_ViewBinding<>(target, finder, source);
  }
}
