/*
 * Shows merchant messages in a ListView. Each row gets a title, HTML content, and a creation time
 * cut down to month, day, hour and minute by splitting the string. A product link and its divider
 * are shown only when redirectParams holds a value. The list given to the constructor is read on
 * every bind, and a null list gives zero rows.
 */
package com.zenvito.servicecentre.adptr;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvito.okhttp.responseBean.MsgCenterListVO;
import com.zenvito.servicecentre.AppLog;
import com.zenvito.servicecentre.R;

import java.util.List;

/**
 * 描述：消息中心商户消息adapter
 */
public class MsgCenterShangHuAdapter extends BaseAdapter {

    private List<MsgCenterListVO> mShanghuData;
    private Context mContext;
    private LayoutInflater inflater;

    public MsgCenterShangHuAdapter(Context context,
                                   List<MsgCenterListVO> msgCenterListPage) {
        super();
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.mShanghuData = msgCenterListPage;
    }

    @Override
    public int getCount() {
        return mShanghuData == null ? 0 : mShanghuData.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, because getView reads mShanghuData directly.
        return null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // attachToRoot is false because ListView adds the row itself.
            convertView = inflater.inflate(R.layout.msg_center_shang_hu_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.rl_to_product = (RelativeLayout) convertView.findViewById(R.id.rl_to_product);
            viewHolder.div = convertView.findViewById(R.id.div);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MsgCenterListVO listVO = mShanghuData.get(position);

        try {
            String dd = listVO.createTime;
            AppLog.info("leshou format time" + dd);
            // Splitting on "-" gives the year, the month and "dd HH:mm:ss"; the month is taken as
            // written, with no padding.
            String mouth = dd.split("-")[1];
            AppLog.info("leshou mouth" + mouth + "月");
            String day = dd.split("-")[2];
            // The day piece is cut at the first space to drop the clock time.
            String day2 = day.split(" ")[0];
            AppLog.info("leshou day" + day2 + "日");
            // The clock piece is the text after the first space, and only its hours and minutes
            // are kept, so "14:07:22" gives "14:07".
            String hm = dd.split(" ")[1];
            String hm2 = hm.split(":")[0] + ":" + hm.split(":")[1];

            // Month m, day d and clock hh:mm are joined as "m月d日 hh:mm".
            String time = mouth + "月" + day2 + "日 " + hm2;

            viewHolder.tv_time.setText(time);
        } catch (Exception e) {
            // A null createTime or a missing piece throws above; the time is then shown as it came.
            AppLog.error("process time format time exception" + e);
            viewHolder.tv_time.setText(listVO.createTime);
        }
        viewHolder.tv_title.setText(listVO.title);
        // A null contentTxt shows no content.
        if(listVO.contentTxt!=null){
        viewHolder.tv_content.setText(Html.fromHtml(listVO.contentTxt));} else {
        viewHolder.tv_content.setText("");}
        String redirectParams = listVO.redirectParams;
        // Same rule as the settlement list: null, empty or the text "null" hides the link and its
        // divider, and anything else shows them.
        if(TextUtils.equals(redirectParams,"null")||TextUtils.isEmpty(redirectParams))
        {
            viewHolder.rl_to_product.setVisibility(View.GONE);
            viewHolder.div.setVisibility(View.GONE);
        } else {
            viewHolder.rl_to_product.setVisibility(View.VISIBLE);
            viewHolder.div.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the row's views and is kept in the row's tag.
     */
    static class ViewHolder {
        public TextView tv_time;
        public TextView tv_title;
        public TextView tv_content;
        public RelativeLayout rl_to_product;
        public View div;
    }
}
