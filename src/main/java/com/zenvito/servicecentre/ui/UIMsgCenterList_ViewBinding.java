/*
 * Connects UIMsgCenterList's views. The constructor fills mMsgList from lv_msg_list and sends taps
 * on the header's left button to target.onClick, and both views are required. unbind clears the
 * field and removes the listener.
 */
package com.zenvito.servicecentre.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity_ViewBinding;
import com.zenvito.servicecentre.widget.AutoRefreshListView;

public class UIMsgCenterList_ViewBinding<T extends UIMsgCenterList> extends BaseActivity_ViewBinding<T> {
  /**
   * Holds the header button so that unbind can take its listener off.
   */
  private View view2131558562;

  public UIMsgCenterList_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    target.mMsgList = finder.findRequiredViewAsType(source, R.id.lv_msg_list, "field 'mMsgList'", AutoRefreshListView.class);
    View view;
    view = finder.findRequiredView(source, R.id.tv_header_left_btn, "method 'onClick'");
    view2131558562 = view;
    // Rapid repeated taps reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.mMsgList = null;

    // The listener comes off before the reference is dropped, so the button no longer calls back
    // into the finished screen.
    view2131558562.setOnClickListener(null);
    view2131558562 = null;
  }
}
