/*
 * Shows settlement and quota messages in a ListView. Each row gets a title, HTML content and a
 * creation time reformatted for display. A product link and its divider are shown only when
 * redirectParams holds a value. The two date formats are built once in the constructor and reused
 * for every row.
 */
package com.zenvito.servicecentre.adptr;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvito.okhttp.responseBean.MsgCenterListVO;
import com.zenvito.servicecentre.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MsgCenterSettlementAndQuotaAdapter extends BaseAdapter {
	private Context mContext;
	private DateFormat mDateParse;
	private DateFormat mDateFormat;
	private List<MsgCenterListVO> mDataList;

	public MsgCenterSettlementAndQuotaAdapter(Context context, List<MsgCenterListVO> dataList) {
		super();
		// SimpleDateFormat is not thread-safe, and these instances are used only from getView.
		mDateParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// Month and day are always printed with two digits each.
		mDateFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
		mContext = context;
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public MsgCenterListVO getItem(int location) {
		// ListView asks only for positions below getCount, which is 0 for a null list.
		return mDataList.get(location);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {
		ViewHolder viewHolder;

		if (convertview == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, so layout params on the row root are not taken from a
			// parent.
			convertview = View.inflate(mContext, R.layout.msg_center_quota_item, null);

			viewHolder.tvTime = (TextView) convertview.findViewById(R.id.tv_time);
			viewHolder.tvContent = (TextView) convertview.findViewById(R.id.tv_content);
			viewHolder.tvTitle = (TextView) convertview.findViewById(R.id.tv_title);
			viewHolder.rl_to_product = (RelativeLayout) convertview.findViewById(R.id.rl_to_product);
			viewHolder.div = convertview.findViewById(R.id.div);
			// The holder is kept in the row's tag so that recycled rows skip the lookups.
			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertview.getTag();
		}

		MsgCenterListVO listVO = getItem(position);

		// 把 yyyy-MM-dd HH:mm:ss 格式的时间转成 MM月dd日 HH:mm

		String time;
		String format;
		try {
			// Year and seconds are dropped. A time in another form is shown as it came.
			format = mDateFormat.format(mDateParse.parse(listVO.createTime));
			time = format;
			viewHolder.tvTime.setText(time);
		} catch (ParseException e) {
			e.printStackTrace();
			viewHolder.tvTime.setText(listVO.createTime);
		}

		viewHolder.tvTitle.setText(listVO.title);
		// Null content becomes an empty string before Html.fromHtml, so the row shows no text.
		viewHolder.tvContent.setText(Html.fromHtml(listVO.contentTxt == null ? "" : listVO.contentTxt));
		String redirectParams = listVO.redirectParams;
        // Null, empty, or the literal text "null" hides the product link and its divider;
        // anything else shows them, also on a recycled row.
        if(TextUtils.equals(redirectParams,"null")||TextUtils.isEmpty(redirectParams))
        {
			viewHolder.rl_to_product.setVisibility(View.GONE);
			viewHolder.div.setVisibility(View.GONE);
		} else {
			viewHolder.rl_to_product.setVisibility(View.VISIBLE);
			viewHolder.div.setVisibility(View.VISIBLE);
		}
		return convertview;
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
		TextView tvContent;
		public RelativeLayout rl_to_product;
		View div;
	}
}
