/*
 * Shows a dialog with the configured phone number and two buttons. One button places a call to
 * AppConfig.telNumber; the other stores MERCHANT in AppContext.whichPage and dismisses the dialog.
 * The views are looked up in onCreate, so the buttons and number text exist only once the dialog
 * has been created by showing it.
 */
package com.zenvito.servicecentre.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvito.servicecentre.AppConfig;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.utils.vo.NaviPage;

public class ContactDialog extends Dialog implements View.OnClickListener{
    private Button callBtn;
    private Button cancelBtn;
    private TextView teleTextview;
    /**
     * The context is kept because starting the call activity needs it after construction.
     */
    private Context context;
    public ContactDialog(Context context) {
        super(context);
        this.context = context;
    }


    public ContactDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_dialog);
        callBtn = (Button) findViewById(R.id.call);
        cancelBtn = (Button) findViewById(R.id.call_cancel);
        teleTextview = (TextView) findViewById(R.id.tele_number);
        cancelBtn.setOnClickListener(this);
        callBtn.setOnClickListener(this);
        // The same AppConfig.telNumber is shown here and dialled in onClick, so changing it
        // changes both.
        teleTextview.setText(AppConfig.telNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.call:
                // ACTION_CALL dials straight away rather than opening the dialer, so it needs the
                // call phone permission at run time; without it the dialer opens with the number.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+AppConfig.telNumber));
                try {
                    context.startActivity(intent);
                } catch (SecurityException e) {
                    context.startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
                }
                // The call branch leaves the dialog open; only the cancel branch dismisses it.
                break;
            case R.id.call_cancel:
                AppContext.whichPage=NaviPage.MERCHANT;
                this.dismiss();
                break;
        }
    }
}
