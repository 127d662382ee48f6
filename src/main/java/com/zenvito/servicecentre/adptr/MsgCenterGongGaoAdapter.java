/*
 * Shows notices in a ListView, marking each one unread or read from its userRead field and keeping
 * the global AppContext.newMsgAcount in step. Binding an unread row counts it once, tracked by id
 * in mCounted. Tapping an unread row takes one off the count, marks the bean read and opens
 * UIADWebShow with the notice url plus the customer number and an app tag. The list passed to the
 * constructor is read on every bind and every click.
 */
package com.zenvito.servicecentre.adptr;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvito.okhttp.responseBean.MsgItemBean;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.ui.UIADWebShow;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 描述：消息中心公告adapter
 */
public class MsgCenterGongGaoAdapter extends BaseAdapter {

    /**
     * Shared between getView and every click listener; each bind overwrites it, so a listener
     * reloads it from its own position before using it.
     */
    private MsgItemBean item;
    private List<MsgItemBean> mGongaoData;
    private Context mContext;
    private LayoutInflater inflater;
    /** The ids of the unread messages already counted in AppContext.newMsgAcount. */
    private final Set<String> mCounted = new HashSet<String>();



    public MsgCenterGongGaoAdapter(Context context,
                                   List<MsgItemBean> msgCenterListPage) {
        super();
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // A null list is allowed, and getCount then reports 0.
        this.mGongaoData = msgCenterListPage;
    }

    @Override
    public int getCount() {
        return mGongaoData == null ? 0 : mGongaoData.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, because rows read mGongaoData directly.
        return null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated against parent with attachToRoot false, so the row keeps its layout params
            // and ListView adds it itself.
            convertView = inflater.inflate(R.layout.list_item_msg_record, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mBluePoint = (ImageView) convertView.findViewById(R.id.iv_blue_point);
            viewHolder.mMsgState = (TextView) convertView.findViewById(R.id.tv_msg_state);
            viewHolder.mMsgTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
            viewHolder.mMsgTime = (TextView) convertView.findViewById(R.id.tv_msg_time);
            viewHolder.mMsgContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
            viewHolder.mRootView = (LinearLayout) convertView.findViewById(R.id.rl_root);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        item = mGongaoData.get(position);
        viewHolder.mMsgContent.setText(item.contentTxt);

        viewHolder.mMsgTime.setText(item.createTime);

        // Only userRead "0" counts as unread; null or any other value is shown as read. Each unread
        // message adds one to AppContext.newMsgAcount, however often its row is bound.
        if("0".equals(item.userRead)){
            viewHolder.mBluePoint.setVisibility(View.VISIBLE);
            viewHolder.mMsgState.setText("未读消息—"+item.title);
            viewHolder.mMsgState.setTextColor(mContext.getResources().getColor(R.color._333333));
            viewHolder.mMsgTitle.setTextColor(mContext.getResources().getColor(R.color._333333));
            // Set.add returns false for an id already in the set, so a rebind adds nothing; ids
            // are compared with equals, and all null ids share one entry.
            if (mCounted.add(item.id)) {
                AppContext.newMsgAcount++;
            }
        }else{
            viewHolder.mBluePoint.setVisibility(View.INVISIBLE);
            viewHolder.mMsgState.setText("已读消息—"+item.title);
            viewHolder.mMsgState.setTextColor(mContext.getResources().getColor(R.color._666666));
            viewHolder.mMsgTitle.setTextColor(mContext.getResources().getColor(R.color._666666));
        }

        viewHolder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item = mGongaoData.get(position);

                // Clicking an unread row takes one off the counter and marks the row read, so a
                // second tap takes nothing more off.
                if("0".equals(item.userRead)){
                    // The id stays in mCounted, so when the row is bound again as read it is not
                    // counted back up.
                    AppContext.newMsgAcount--;
                    item.userRead = "1";
                }

                Intent intent = new Intent(mContext, UIADWebShow.class);
                // Parameters are joined with "&", so the url must already carry a query part: url
                // "p?id=7" with customer C1 becomes "p?id=7&userNo=C1&app=KYSF".
                intent.putExtra("url",item.url+"&userNo="+ AppContext.getCustomerNo()+"&app=KYSF");
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views and is stored in the row's tag.
     */
    static class ViewHolder {
        public ImageView mBluePoint;
        public TextView mMsgState;
        public TextView mMsgTitle;
        public TextView mMsgTime;
        public TextView mMsgContent;
        public LinearLayout mRootView;
    }
}
