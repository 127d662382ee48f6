/*
 * Builds a dialog with edit, delete and cancel views whose clicks go to the host context. In
 * onCreate it pins the window to the bottom of the screen at full display width, with a
 * transparent background and its own animation.
 */
package com.zenvito.servicecentre.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.R;

public class CreditManagerDialog extends Dialog{
    /**
     * 信用卡管理弹框（编辑、删除、取消），点击事件交给 context 处理
     */
    public CreditManagerDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context mContext){
        View mViewOne = View.inflate(mContext, R.layout.credit_card_manager,null);
        mViewOne.findViewById(R.id.tv_edit).setOnClickListener((View.OnClickListener)mContext);
        mViewOne.findViewById(R.id.tv_delete).setOnClickListener((View.OnClickListener)mContext);
        mViewOne.findViewById(R.id.tv_cancel).setOnClickListener((View.OnClickListener)mContext);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mViewOne);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.take_photo_anim);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The width comes from AppContext.getDisplayWidth, so the dialog spans the screen from
        // edge to edge.
        p.width = AppContext.getDisplayWidth();
        getWindow().setAttributes(p);
    }
}
