/*
 * A rounded-style dialog whose layout is picked by a string key that every constructor passes to
 * init. For the key "ONE", init inflates the reminder layout, wires its single button to this
 * listener and sets it as content. Pressing that button calls the optional CancelCallback's
 * handleCancel before dismissing.
 */
package com.zenvito.servicecentre.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zenvito.servicecentre.R;

public class RemindDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private CommonCallback mCommonCallback;

    public interface CommonCallback {
        void handleCancel();
        void handleConfirm();
    }
    public interface CancelCallback {
        void handleCancel();
    }
    private CancelCallback mCallback;

    public RemindDialog(Context context, String num) {
        super(context, R.style.round_dialogs);
        this.mContext = context;
        init(num);
    }
    public RemindDialog(Activity context, String num) {
        super(context, R.style.round_dialogs);
        this.mContext = context;
        init(num);
    }

    public RemindDialog(Context context, String num, CancelCallback callback) {
        super(context, R.style.round_dialogs);
        this.mContext = context;
        this.mCallback = callback;
        init(num);
    }

    /**
     * @param num 弹框样式
     */
    private void init(String num) {

        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // A negative y offset shifts the dialog 100 pixels upward from where its gravity places
        // it; the change only takes effect once it is written back with setAttributes.
        wl.y = -100;
        window.setAttributes(wl);
        // A switch on a String throws NullPointerException when num is null; any key other than
        // "ONE" sets no content view.
        switch (num) {
            case "ONE":
                View mViewNine = View.inflate(mContext, R.layout.dialog_kindly_remind, null);
                Button mBtnComplete = mViewNine.findViewById(R.id.btn_complete);
                mBtnComplete.setOnClickListener(this);
                setContentView(mViewNine);
                break;
            default:

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:
                // Only the three-argument constructor sets this callback, so dialogs built with
                // the other constructors simply dismiss.
                if (mCallback != null)
                    mCallback.handleCancel();
                this.dismiss();
                break;

            default:
                this.dismiss();
                break;
        }
    }
}
