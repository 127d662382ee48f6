package com.zenvito.servicecentre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field, used by login and the branch search.
 */
public class ExpandableEditText extends EditText {

    /**
     * Both constructors only hand their arguments to EditText; nothing is added.
     */
    public ExpandableEditText(Context context) {
        super(context);
    }

    public ExpandableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
