/*
 * Adapter that shows one row per branch in the list it was given, each row holding the branch's
 * name.
 */
package com.zenvito.servicecentre.adptr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.utils.vo.Subbranch;

import java.util.ArrayList;

/**
 * The branches a search found, one name a row. The list is the screen's own, changed in place.
 */
public class AdptBankInfo extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<Subbranch> mList;

    public AdptBankInfo(Context context, ArrayList<Subbranch> list) {
        mContext = context;
        // The list is kept by reference, so changes the screen makes appear after
        // notifyDataSetChanged.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Its name is set again below because it may still show
        // an earlier branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_bank_info, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_branch_name)).setText(mList.get(position).name);
        return convertView;
    }
}
