/*
 * Linear layout that inflates two ScrollerObjectPicker views from layout_object_picker2 into
 * itself and hands them to callers through its two getters.
 */
package com.zenvito.servicecentre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenvito.servicecentre.R;

public class DoubleSpinner extends LinearLayout {

    private ScrollerObjectPicker mParentPicker;
    private ScrollerObjectPicker mSubPicker;

    public DoubleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleSpinner(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Android calls onFinishInflate only when this view is inflated from XML, so a view built
        // with the Context constructor returns null from both getters.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_object_picker2, this);

        mParentPicker = (ScrollerObjectPicker) findViewById(R.id.object_picker);
        mSubPicker = (ScrollerObjectPicker) findViewById(R.id.sub_object_picker);
    }

    public ScrollerObjectPicker getParentPicker() {
        return mParentPicker;
    }

    public ScrollerObjectPicker getSubPicker() {
        return mSubPicker;
    }
}
