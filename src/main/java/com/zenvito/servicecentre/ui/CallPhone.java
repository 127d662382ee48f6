package com.zenvito.servicecentre.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvito.servicecentre.AppConfig;
import com.zenvito.servicecentre.AppContext;

/**
 * Opens the dialler on the service number the server gave, or the built-in one.
 */
public class CallPhone extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty or null server number falls back to the built-in AppConfig.telNumber.
        String number = TextUtils.isEmpty(AppContext.getServiceNum()) ? AppConfig.telNumber : AppContext.getServiceNum();
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        // Finishes at once so this blank screen never stays behind the dialler.
        finish();
    }
}
