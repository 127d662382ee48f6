/*
 * Package-private holder for six TextViews and one ImageView of a list row, with no methods.
 */
package com.zenvito.servicecentre.adptr;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView m_me_bk_nm;
    TextView m_me_bk_no;
    TextView m_car_home;
    ImageView m_me_bck_id;
    TextView m_priority;
    TextView m_me_bk_ytlg;
    TextView m_canbe_change;
}
