/*
 * Binds OrderItemBean orders to rows of list_item_trade_record, inflating a row only when no
 * recycled one is passed and caching its views in a ViewHolder tag. For each row, getView reads
 * createTime as milliseconds since the epoch and splits it into a date string and a time string.
 * It then picks an icon from brandCode, prefixes the amount with "+", and maps the status code to
 * a string resource and a colour. One Date field is shared by every getView call and is reset for
 * each row rather than created anew.
 */
package com.zenvito.servicecentre.adptr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvito.okhttp.responseBean.OrderItemBean;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TradeRecordAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<OrderItemBean> mGongaoData;
    private OrderItemBean item;
    private Date date;

    public TradeRecordAdapter(Context mContext, List<OrderItemBean> msgCenterListPage) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(this.mContext);
        mGongaoData = msgCenterListPage;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested.
        return mGongaoData == null ? 0 : mGongaoData.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null; rows are filled straight from the list.
        return null;
    }

    @Override
    public long getItemId(int index) {
        // The row id is the position, so ids follow the order of the list.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and the six findViewById lookups run only for a new row; a recycled row gets
        // its views back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_trade_record, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.mTradeDate = (TextView) convertView.findViewById(R.id.tv_trade_date);
            viewHolder.mTradeTime = (TextView) convertView.findViewById(R.id.tv_trade_time);
            viewHolder.mBankIcon = (ImageView) convertView.findViewById(R.id.iv_bank_icon);
            viewHolder.mTradeAmount = (TextView) convertView.findViewById(R.id.tv_trade_amoumt);
            viewHolder.mTradeBank = (TextView) convertView.findViewById(R.id.tv_trade_bank);
            viewHolder.mTradeStatus = (TextView) convertView.findViewById(R.id.tv_trade_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (mGongaoData != null) {
            OrderItemBean itemBean = mGongaoData.get(position);
            // The Date is created on the first row only; after that setTime overwrites it for each
            // row.
            if(date == null){
                date = new Date();
            }
            // createTime must be a decimal long string, because Long.parseLong throws
            // NumberFormatException on null or non-numeric text and that exception leaves getView.
            // For example, "0" is the epoch, shown in the device's default time zone.
            date.setTime(Long.parseLong(itemBean.createTime));
            // The single literal | splits the output into a date part with 年, 月 and 日 markers and
            // a HH:mm:ss time part. A new formatter is built for each row, using the default
            // locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日|HH:mm:ss");
            // The local array shadows the Date field, which is why this.date is used. The bar is
            // escaped because split takes a regular expression, and in a regular expression a bare
            // | matches the empty string.
            String[] date = sdf.format(this.date).split("\\|");
            if (date.length == 2) {
                viewHolder.mTradeDate.setText(date[0]);
                viewHolder.mTradeTime.setText(date[1]);
            }
            // The string constants call equals, so a null brandCode simply matches nothing and
            // falls through to the debit-card icon, as does any unlisted code.
            if("CREDIT_CARD".equals(itemBean.brandCode))
            {
                viewHolder.mBankIcon.setImageResource(R.drawable.icon_xinyongka);
            }
            else if("DEBIT_CARD".equals(itemBean.brandCode))
            {
                viewHolder.mBankIcon.setImageResource(R.drawable.icon_jiejika);
            }
            else if("WX".equals(itemBean.brandCode))
            {
                viewHolder.mBankIcon.setImageResource(R.drawable.icon_weixin);
            }
            else if("ZFB".equals(itemBean.brandCode))
            {
                viewHolder.mBankIcon.setImageResource(R.drawable.icon_zhifubao);
            }
            else
            {
                viewHolder.mBankIcon.setImageResource(R.drawable.icon_jiejika);
            }
            // The amount always gets a leading "+", whatever the status.
            viewHolder.mTradeAmount.setText("+" +Tools.amountTradeFormat(itemBean.amount));
            viewHolder.mTradeBank.setText(itemBean.brandDetail);
            // An unlisted status shows no text, also on a recycled row.
            if("INIT".equals(itemBean.status)){
                viewHolder.mTradeStatus.setText(R.string.trade_record_init);
                viewHolder.mTradeStatus.setTextColor(mContext.getResources().getColor(R.color.blueline));
            } else if("REPEAL".equals(itemBean.status)){
                viewHolder.mTradeStatus.setText(R.string.trade_record_repeal);
                viewHolder.mTradeStatus.setTextColor(mContext.getResources().getColor(R.color._FF002E));
            } else if("SUCCESS".equals(itemBean.status)){
                viewHolder.mTradeStatus.setText(R.string.trade_record_succ);
                viewHolder.mTradeStatus.setTextColor(mContext.getResources().getColor(R.color.blueline));
            } else if("FAIL".equals(itemBean.status)){
                viewHolder.mTradeStatus.setText(R.string.trade_record_fail);
                viewHolder.mTradeStatus.setTextColor(mContext.getResources().getColor(R.color._FF002E));
            } else if("SETTLED".equals(itemBean.status)){
                viewHolder.mTradeStatus.setText(R.string.trade_record_settled);
                viewHolder.mTradeStatus.setTextColor(mContext.getResources().getColor(R.color.blueline));
            } else if("REFUND".equals(itemBean.status)){
                viewHolder.mTradeStatus.setText(R.string.trade_record_refund);
                viewHolder.mTradeStatus.setTextColor(mContext.getResources().getColor(R.color._FF002E));
            } else if("TRADED".equals(itemBean.status)){
                viewHolder.mTradeStatus.setText(R.string.trade_record_traded);
                viewHolder.mTradeStatus.setTextColor(mContext.getResources().getColor(R.color._FF002E));
            } else if("REVERSALED".equals(itemBean.status)) {
                viewHolder.mTradeStatus.setText(R.string.trade_record_fail);
                viewHolder.mTradeStatus.setTextColor(mContext.getResources().getColor(R.color._FF002E));
            } else {
                viewHolder.mTradeStatus.setText("");
            }
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView mTradeDate;
        private TextView mTradeTime;
        private ImageView mBankIcon;
        private TextView mTradeAmount;
        private TextView mTradeBank;
        private TextView mTradeStatus;
    }
}
