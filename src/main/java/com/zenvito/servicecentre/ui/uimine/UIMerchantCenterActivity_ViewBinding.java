/*
 * The constructor looks up each field's view by id and casts it to the field's type, then wires
 * every id in CLICK_IDS to target.onClick and keeps those views. unbind runs the base unbinding,
 * then clears the same fields and removes the listeners from the kept views, undoing the
 * constructor step by step.
 */
package com.zenvito.servicecentre.ui.uimine;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity_ViewBinding;

/**
 * Binds the merchant centre's fields, and its rows and links to onClick.
 */
public class UIMerchantCenterActivity_ViewBinding<T extends UIMerchantCenterActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * Eight ids; their order is the order of clickViews, and both loops walk the same indices.
   */
  private static final int[] CLICK_IDS = {R.id.ll_my_settle_card, R.id.ll_my_pos, R.id.tv_login_out,
      R.id.rl_about_us, R.id.rl_feed_back, R.id.rl_service_online, R.id.rl_normal_question, R.id.tv_service_num};
  /**
   * Sized from CLICK_IDS so the two arrays always match in length.
   */
  private final View[] clickViews = new View[CLICK_IDS.length];

  public UIMerchantCenterActivity_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    // findRequiredViewAsType fails when the id is absent from the layout or its view has another
    // type; the quoted text names the field in that error.
    target.mHeaderImg = finder.findRequiredViewAsType(source, R.id.sv_header_img, "field 'mHeaderImg'", SimpleDraweeView.class);
    target.mNickName = finder.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'mNickName'", TextView.class);
    target.mServiceNum = finder.findRequiredViewAsType(source, R.id.tv_service_num, "field 'mServiceNum'", TextView.class);
    target.mUserNumber = finder.findRequiredViewAsType(source, R.id.ll_user_number, "field 'mUserNumber'", LinearLayout.class);
    target.mTvUserNumber = finder.findRequiredViewAsType(source, R.id.tv_user_number, "field 'mTvUserNumber'", TextView.class);
    target.mCompleteInfo = finder.findRequiredViewAsType(source, R.id.ll_complete_info, "field 'mCompleteInfo'", LinearLayout.class);
    target.mLeftBtn = finder.findRequiredViewAsType(source, R.id.tv_header_left_btn, "field 'mLeftBtn'", TextView.class);
    target.mIvMsg = finder.findRequiredViewAsType(source, R.id.iv_header_right_btn, "field 'mIvMsg'", ImageView.class);
    for (int i = 0; i < CLICK_IDS.length; i++) {
      // tv_service_num is also bound as mServiceNum above, so that one view is both a field and a
      // click target.
      clickViews[i] = finder.findRequiredView(source, CLICK_IDS[i], "method 'onClick'");
      // DebouncingOnClickListener passes a click on and drops those that follow right after it, so
      // a fast double tap reaches onClick once.
      clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    // Read into a local first, because the base class's unbind may clear this.target.
    T target = this.target;
    super.unbind();

    target.mHeaderImg = null;
    target.mNickName = null;
    target.mServiceNum = null;
    target.mUserNumber = null;
    target.mTvUserNumber = null;
    target.mCompleteInfo = null;
    target.mLeftBtn = null;
    target.mIvMsg = null;
    for (int i = 0; i < clickViews.length; i++) {
      // Detaching the listener stops the view from calling onClick on a target that is already
      // unbound.
      clickViews[i].setOnClickListener(null);
      clickViews[i] = null;
    }
  }
}
