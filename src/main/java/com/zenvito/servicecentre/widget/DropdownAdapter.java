/*
 * ListAdapter that also supplies a title string for each position.
 */
package com.zenvito.servicecentre.widget;

import android.widget.ListAdapter;

public interface DropdownAdapter extends ListAdapter {
    String getTitleString(int position);
}
