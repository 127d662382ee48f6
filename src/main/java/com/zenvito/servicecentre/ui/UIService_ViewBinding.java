/*
 * Butter Knife binding that looks up four views by id into UIService's fields, failing if any is
 * absent from the layout. It adds no click listeners, since UIService wires the grid and the
 * refresh layout itself. unbind releases the superclass bindings and then nulls the four fields.
 */
package com.zenvito.servicecentre.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.internal.Finder;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity_ViewBinding;
import com.facebook.drawee.view.SimpleDraweeView;

// Generated code from Butter Knife. Do not modify!
public class UIService_ViewBinding<T extends UIService> extends BaseActivity_ViewBinding<T> {
  public UIService_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    target.mLeftBtn = finder.findRequiredViewAsType(source, R.id.tv_header_left_btn, "field 'mLeftBtn'", TextView.class);
    target.gridView = finder.findRequiredViewAsType(source, R.id.activity_service_gridview, "field 'gridView'", GridView.class);
    target.simpleDraweeView = finder.findRequiredViewAsType(source, R.id.self_help_img, "field 'simpleDraweeView'", SimpleDraweeView.class);
    target.mSwipeLayout = finder.findRequiredViewAsType(source, R.id.sub_self_fre, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.mLeftBtn = null;
    target.gridView = null;
    target.simpleDraweeView = null;
    target.mSwipeLayout = null;
  }
}
