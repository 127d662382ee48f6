/*
 * initViews fills the version line from the build's version name and the phone line from the
 * server's service number, with AppConfig.telNumber used when that number is empty.
 */
package com.zenvito.servicecentre.ui.uimine;

import android.widget.TextView;

import com.zenvito.servicecentre.AppConfig;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.BuildConfig;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity;

/**
 * About: the app's version and the service number.
 */
public class UIAboutAs extends BaseActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initViews() {
        setTitle(R.string.about_us);
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
        // Calls length() directly, so getServiceNum must not return null here, unlike the
        // TextUtils check in CallPhone.
        String number = AppContext.getServiceNum().length() > 0 ? AppContext.getServiceNum() : AppConfig.telNumber;
        ((TextView) findViewById(R.id.tv_about_phone)).setText(getString(R.string.kc_kefu) + number);
    }
}
