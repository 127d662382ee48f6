/*
 * Binds a list of SettleItemBean records to rows of list_item_settle_record, one row per list
 * element. The constructor keeps the list reference it is given rather than a copy, and getCount
 * and getView read that same list on every call. getView reuses a recycled row when one is passed
 * in, reaching its TextViews through a ViewHolder stored as the view's tag, and fills in the
 * amount, the date and time, the fee and the remitProduct text from the element at that position.
 */
package com.zenvito.servicecentre.adptr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvito.okhttp.responseBean.SettleItemBean;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.utils.Tools;

import java.util.Date;
import java.util.List;

public class SettleRecordAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<SettleItemBean> mGongaoData;
    private SettleItemBean item;
    private Date date;

    public SettleRecordAdapter(Context mContext, List<SettleItemBean> msgCenterListPage) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(this.mContext);
        mGongaoData = msgCenterListPage;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks for a row and getView never
        // indexes into null.
        return mGongaoData == null ? 0 : mGongaoData.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null here; getView reads the list directly instead of going
        // through this method.
        return null;
    }

    @Override
    public long getItemId(int index) {
        // The row id is the position itself, so an item's id changes if the list is reordered.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettleRecordAdapter.ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered, and its five TextViews are
        // cached in the tag so that later calls skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_settle_record, parent,
                    false);
            viewHolder = new SettleRecordAdapter.ViewHolder();
            viewHolder.mSettleAmount = (TextView) convertView.findViewById(R.id.tv_settle_am);
            viewHolder.mSettleDate = (TextView) convertView.findViewById(R.id.tv_settle_date);
            viewHolder.mSettleTime = (TextView) convertView.findViewById(R.id.tv_settle_time);
            viewHolder.mSettleFee = (TextView) convertView.findViewById(R.id.tv_settle_fee);
            viewHolder.mSettleStatus  = (TextView) convertView.findViewById(R.id.tv_settle_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SettleRecordAdapter.ViewHolder) convertView.getTag();
        }
        // The list view only passes positions below getCount, so get(position) stays in range as
        // long as the list is not shortened between the count and this call.
        if (mGongaoData != null ){
            SettleItemBean itemBean = mGongaoData.get(position);
            viewHolder.mSettleAmount.setText(Tools.amountTradeFormat(itemBean.remitAmount));
            // A value with exactly one space, such as "2020-01-02 10:11:12", fills date and time;
            // any other value is shown whole as the date, with no time.
            String[] date = itemBean.lastUpdateDate.split(" ");
            if(date.length == 2)
            {
                viewHolder.mSettleDate.setText(date[0]);
                viewHolder.mSettleTime.setText(date[1]);
            } else {
                viewHolder.mSettleDate.setText(itemBean.lastUpdateDate);
                viewHolder.mSettleTime.setText("");
            }
            // The fee gets the 元 suffix appended after formatting, while the amount above is shown
            // without it.
            viewHolder.mSettleFee.setText(Tools.amountTradeFormat(itemBean.remitFee) + "元");
            // The status column shows the remitProduct field, not a status code.
            viewHolder.mSettleStatus.setText(itemBean.remitProduct);
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView mSettleAmount;
        private TextView mSettleDate;
        private TextView mSettleTime;
        private TextView mSettleFee;
        private TextView mSettleStatus;
    }
}
