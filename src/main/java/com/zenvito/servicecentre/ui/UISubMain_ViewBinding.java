/*
 * Binds the sub-main screen's views and click handlers onto a UISubMain instance, and later undoes
 * that binding. The constructor looks up each required view in source through the Finder and
 * assigns six target fields. It also attaches debouncing click listeners to three views, and all
 * three forward to target.onClick. Those three views are kept in private fields so that unbind,
 * which must follow the constructor, can detach their listeners and clear the target fields.
 */
package com.zenvito.servicecentre.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity_ViewBinding;
import com.zenvito.servicecentre.widget.ImageCycleView;

public class UISubMain_ViewBinding<T extends UISubMain> extends BaseActivity_ViewBinding<T> {
    private View ivHeaderRightBtn;
    private View tvGetAmountRecord;
    private View tvSettleAmountRecord;

    public UISubMain_ViewBinding(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.mLeftBtn = finder.findRequiredViewAsType(source, R.id.tv_header_left_btn, "field 'mLeftBtn'", TextView.class);
        target.mBannerView = finder.findRequiredViewAsType(source, R.id.sub_main_lb, "field 'mBannerView'", ImageCycleView.class);
        target.mTradeAmount = finder.findRequiredViewAsType(source, R.id.tv_trade_amount, "field 'mTradeAmount'", TextView.class);
        target.mSellteAmount = finder.findRequiredViewAsType(source, R.id.tv_settle_amount, "field 'mSellteAmount'", TextView.class);
        target.mSwipeLayout = finder.findRequiredViewAsType(source, R.id.sub_main_fre, "field 'mSwipeLayout'", SwipeRefreshLayout.class);

        View view;
        // This view both fills mIvMsg and receives a click listener. It is looked up once with
        // findRequiredView and then cast with castView, so it is not fetched twice.
        view = finder.findRequiredView(source, R.id.iv_header_right_btn, "field 'mIvMsg' and method 'onClick'");
        target.mIvMsg = finder.castView(view, R.id.iv_header_right_btn, "field 'mIvMsg'", ImageView.class);
        ivHeaderRightBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.tv_get_amount_record, "method 'onClick'");
        tvGetAmountRecord = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.tv_settle_amount_record, "method 'onClick'");
        tvSettleAmountRecord = view;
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
        target.mLeftBtn = null;
        target.mBannerView = null;
        target.mTradeAmount = null;
        target.mSellteAmount = null;
        target.mSwipeLayout = null;
        target.mIvMsg = null;

        // Listeners are removed before the view references are dropped because each anonymous
        // listener captures target, which would keep the screen reachable from the views.
        ivHeaderRightBtn.setOnClickListener(null);
        ivHeaderRightBtn = null;
        tvGetAmountRecord.setOnClickListener(null);
        tvGetAmountRecord = null;
        tvSettleAmountRecord.setOnClickListener(null);
        tvSettleAmountRecord = null;
    }
}
