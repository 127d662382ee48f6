/*
 * Butter Knife binding that looks up five views by id into UIRecogntion's fields, failing if any
 * is absent from the layout. It routes clicks on the start button to target.onClick through a
 * debouncing listener. unbind releases the superclass bindings, nulls the fields and detaches that
 * listener.
 */
package com.zenvito.servicecentre.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity_ViewBinding;

// Generated code from Butter Knife. Do not modify!
public class UIRecogntion_ViewBinding<T extends UIRecogntion> extends BaseActivity_ViewBinding<T> {
  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View tvFaceStartView;

  public UIRecogntion_ViewBinding(final T target, Finder finder, Object source) {
    super(target, finder, source);

    target.mIvImg = finder.findRequiredViewAsType(source, R.id.iv_face_image, "field 'mIvImg'", ImageView.class);
    target.mTvHintTitle = finder.findRequiredViewAsType(source, R.id.tv_face_fail_hint, "field 'mTvHintTitle'", TextView.class);
    target.mTvHintContent = finder.findRequiredViewAsType(source, R.id.tv_face_hint_content, "field 'mTvHintContent'", TextView.class);
    View view;
    view = finder.findRequiredView(source, R.id.tv_face_start, "field 'mTVStart' and method 'onClick'");
    target.mTVStart = finder.castView(view, R.id.tv_face_start, "field 'mTVStart'", TextView.class);
    tvFaceStartView = view;
    // Debouncing drops a repeat tap that lands while a click is still being handled, so a quick
    // double tap does not start two checks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvSafeHint = finder.findRequiredViewAsType(source, R.id.tv_face_safe_hint, "field 'mTvSafeHint'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    // Superclass bindings are released first, then this class's own fields.
    super.unbind();

    target.mIvImg = null;
    target.mTvHintTitle = null;
    target.mTvHintContent = null;
    target.mTVStart = null;
    target.mTvSafeHint = null;

    tvFaceStartView.setOnClickListener(null);
    tvFaceStartView = null;
  }
}
