/*
 * Binds UITradeRecord's list and empty-picture fields and its header left button to views found in
 * source. The button's debounced clicks are routed to target.onClick. The button view is kept so
 * unbind can remove its listener, and unbind also clears both target fields.
 */
package com.zenvito.servicecentre.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity_ViewBinding;
import com.zenvito.servicecentre.widget.AutoRefreshListView;

public class UITradeRecord_ViewBinding<T extends UITradeRecord> extends BaseActivity_ViewBinding<T> {
    private View tvHeaderLeftBtn;

    public UITradeRecord_ViewBinding(final T target, Finder finder, Object source) {
        super(target, finder, source);
        target.mTradeRecordList = finder.findRequiredViewAsType(source, R.id.lv_trade_list, "field 'mTradeRecordList'", AutoRefreshListView.class);
        target.mEmptyPic = finder.findRequiredViewAsType(source, R.id.iv_empty_pic, "field 'mEmptyPic'", ImageView.class);

        View view;
        // The header button has no field on the target; it is looked up only to attach the click
        // listener.
        view = finder.findRequiredView(source, R.id.tv_header_left_btn, "method 'onClick'");
        tvHeaderLeftBtn = view;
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
        target.mTradeRecordList = null;
        target.mEmptyPic = null;
        tvHeaderLeftBtn.setOnClickListener(null);
        tvHeaderLeftBtn = null;
    }
}
