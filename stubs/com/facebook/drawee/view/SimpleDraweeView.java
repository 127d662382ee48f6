/*
 * Stand-in for Fresco's SimpleDraweeView: Fresco cannot run under Robolectric (SoLoader needs the
 * app's native library folder, which the host does not give). This ImageView hands each address
 * to Universal Image Loader, which the app already starts.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String uri) {
        ImageLoader.getInstance().displayImage(uri, this);
    }
}
