/*
 * Shows self-help entries in a ListView, each row holding a title and an image loaded from the
 * bean's btnUrl into a Fresco SimpleDraweeView. setUiList swaps the list and refreshes the view.
 */
package com.zenvito.servicecentre.adptr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.utils.vo.SelfHelpBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SelfHelpAdapter extends BaseAdapter {
    private List<SelfHelpBean> uiList;
    private Context context;

    public SelfHelpAdapter(Context context, List<SelfHelpBean> uilistv) {
        uiList = uilistv;
        this.context = context;
    }

    @Override
    public int getCount() {
        // uiList must be non-null here, because size is called on it directly.
        return uiList.size();
    }

    @Override
    public Object getItem(int position) {
        return uiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            // Inflated with no parent; the holder is kept in the row's tag so that recycled rows
            // skip the lookups.
            convertView = View.inflate(context, R.layout.self_help_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.self_help_item_img);
            mViewHolder.title = (TextView) convertView.findViewById(R.id.self_help_item_tile);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Both the image and the title are set on every bind, so a recycled row never keeps the
        // previous entry's content.
        mViewHolder.icon.setImageURI(uiList.get(position).btnUrl);
        mViewHolder.title.setText(uiList.get(position).title);
        return convertView;
    }

    public void setUiList(List<SelfHelpBean> uiList) {
        this.uiList = uiList;
        // Makes the ListView read getCount again and rebind its rows for the new list.
        notifyDataSetChanged();
    }

    class ViewHolder {
        private SimpleDraweeView icon;
        private TextView title;
    }
}
