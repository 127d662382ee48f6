/*
 * Binds the required WebView with id ui_wv_show into the target's mWebView after the base binding
 * runs, and clears that field on unbind after the base unbind.
 */
package com.zenvito.servicecentre.ui;

import android.webkit.WebView;

import butterknife.internal.Finder;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity_ViewBinding;

public class UIADWebShow_ViewBinding<T extends UIADWebShow> extends BaseActivity_ViewBinding<T> {
    public UIADWebShow_ViewBinding(T target, Finder finder, Object source) {
        super(target, finder, source);
        // findRequiredViewAsType throws when the view is missing or is not a WebView, so it never
        // stores null here.
        target.mWebView = finder.findRequiredViewAsType(source, R.id.ui_wv_show, "field 'mWebView'", WebView.class);
    }

    @Override
    public void unbind() {
        UIADWebShow target = (UIADWebShow) this.target;
        super.unbind();
        target.mWebView = null;
    }
}
