/*
 * A ButterKnife binder that binds a BaseActivity by building a BaseActivity_ViewBinding from the
 * target, the finder and the source, and returns it as the Unbinder.
 */
package com.zenvito.servicecentre.base;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BaseActivity_ViewBinder implements ViewBinder<BaseActivity> {
  @Override public Unbinder bind(Finder finder, BaseActivity target, Object source) {
    return new BaseActivity_ViewBinding<>(target, finder, source);
  }
}
