/*
 * Creates the UITradeRecord_ViewBinding for a target and source; its constructor performs the
 * binding, and the returned Unbinder undoes it.
 */
package com.zenvito.servicecentre.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UITradeRecord_ViewBinder implements ViewBinder<UITradeRecord> {
    @Override
    public Unbinder bind(Finder finder, UITradeRecord target, Object source) {
        return new UITradeRecord_ViewBinding<>(target, finder, source);
    }
}
