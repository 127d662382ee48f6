/*
 * Creates the UIMsgCenterList_ViewBinding that binds a UIMsgCenterList's views and returns it as
 * the Unbinder.
 */
package com.zenvito.servicecentre.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UIMsgCenterList_ViewBinder implements ViewBinder<UIMsgCenterList> {
  @Override public Unbinder bind(Finder finder, UIMsgCenterList target, Object source) {
    return new UIMsgCenterList_ViewBinding<>(target, finder, source);
  }
}
