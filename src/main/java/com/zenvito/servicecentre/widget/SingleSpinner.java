/*
 * Holds one ScrollerObjectPicker, inflated from layout_object_picker into this layout once the
 * layout's own XML children are in place.
 */
package com.zenvito.servicecentre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenvito.servicecentre.R;

/**
 * The one-wheel counterpart of DoubleSpinner.
 */
public class SingleSpinner extends LinearLayout {

    private ScrollerObjectPicker mChooser;

    public SingleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleSpinner(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_object_picker, this);
        // getChooser returns null until this has run, as it does after inflation from XML.
        mChooser = (ScrollerObjectPicker) findViewById(R.id.object_picker);
    }

    public ScrollerObjectPicker getChooser() {
        return mChooser;
    }
}
