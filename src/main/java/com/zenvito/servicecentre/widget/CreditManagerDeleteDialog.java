/*
 * Builds a delete confirmation dialog whose cancel and submit views send clicks to the host
 * context. That context must implement View.OnClickListener and tell the two views apart by their
 * ids.
 */
package com.zenvito.servicecentre.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvito.servicecentre.R;

public class CreditManagerDeleteDialog extends Dialog{
    /**
     * 删除信用卡确认弹框，点击事件交给 context 处理
     */
    public CreditManagerDeleteDialog(Context context) {
        super(context, R.style.round_dialogs);
        initView(context);
    }

    private void initView(Context mContext){
        View mViewOne = View.inflate(mContext, R.layout.dialog_credit_delete,null);
        // The cast throws ClassCastException if the context isn't a click listener, and the dialog
        // never dismisses itself, so the host must.
        mViewOne.findViewById(R.id.tv_cancel_delete).setOnClickListener((View.OnClickListener)mContext);
        mViewOne.findViewById(R.id.tv_submit_delete).setOnClickListener((View.OnClickListener)mContext);
        TextView alertContentOne= (TextView) mViewOne.findViewById(R.id.tv_alert_content);

        alertContentOne.setText(mContext.getString(R.string.credit_card_delete));
        setContentView(mViewOne);
    }
}
