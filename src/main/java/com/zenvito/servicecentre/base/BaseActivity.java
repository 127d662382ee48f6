package com.zenvito.servicecentre.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.utils.MPermissionUtils;

/**
 * Screen with the common header: it shows layoutResId(), binds its views with ButterKnife, writes
 * the title into the header and closes on the header's back button.
 */
public abstract class BaseActivity extends BasicActivity implements View.OnClickListener {
    protected TextView mTvTitle;
    protected View mVLine;
    private Unbinder mUnbinder;

    public abstract int layoutResId();

    public abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before binding, because ButterKnife looks the views up in it.
        setContentView(layoutResId());
        mUnbinder = ButterKnife.bind(this);
        // Runs after binding, so the bound fields are ready here.
        initViews();
        registerEventBus();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // mTvTitle is null before binding and after unbinding; in that case only Activity keeps
        // the title.
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_header_left_btn) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Lets MPermissionUtils answer the requests made through it.
        MPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void registerEventBus() {
    }

    protected void unregisterEventBus() {
    }

    /** Called while the screen is destroyed, before its views are unbound. */
    public void destroy() {
    }

    @Override
    protected void onDestroy() {
        unregisterEventBus();
        destroy();
        // Unbinding twice throws, and this is the only place it happens.
        mUnbinder.unbind();
        super.onDestroy();
    }
}
