/*
 * Fills UISettleRecord's two bound view fields from the layout, routes header back-button clicks
 * to its onClick, and undoes both in unbind.
 */
package com.zenvito.servicecentre.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity_ViewBinding;
import com.zenvito.servicecentre.widget.AutoRefreshListView;

public class UISettleRecord_ViewBinding<T extends UISettleRecord> extends BaseActivity_ViewBinding<T> {
  /**
   * Kept only so unbind can detach the listener.
   */
  private View headerLeftBtnView;

  public UISettleRecord_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    // Required lookups: a missing id or a view of another type fails here instead of later in
    // initViews.
    target.mSettleRecordList = finder.findRequiredViewAsType(source, R.id.lv_settle_list, "field 'mSettleRecordList'", AutoRefreshListView.class);
    target.mEmptyPic = finder.findRequiredViewAsType(source, R.id.iv_empty_pic, "field 'mEmptyPic'", ImageView.class);
    View view;
    view = finder.findRequiredView(source, R.id.tv_header_left_btn, "method 'onClick'");
    headerLeftBtnView = view;
    // The debouncing listener lets a burst of taps reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Taken before super.unbind() so the fields can still be cleared through this reference.
    T target = this.target;

    super.unbind();
    target.mSettleRecordList = null;
    target.mEmptyPic = null;

    // Removing the listener drops its reference to the activity.
    headerLeftBtnView.setOnClickListener(null);
    headerLeftBtnView = null;
  }
}
