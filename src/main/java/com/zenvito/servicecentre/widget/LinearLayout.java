package com.zenvito.servicecentre.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own LinearLayout; the login screen's root.
 */
public class LinearLayout extends android.widget.LinearLayout {

    /**
     * The superclass is named in full because this class takes its simple name.
     */
    public LinearLayout(Context context) {
        super(context);
    }

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
