/*
 * Lists settlement cards in a ListView, one recycled row per DebCars. Each row shows a masked card
 * number, the holder, the bank name, the account kind, the priority and a bank logo picked from
 * the bank name. Each row's change label carries its position as a tag, and the adapter itself
 * handles the click. A card whose isChange is "TRUE" opens AddCard with that position as a string
 * extra, and any other value shows a notice that no change is allowed. The list passed to the
 * constructor is read again on every bind.
 */
package com.zenvito.servicecentre.adptr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.ui.AddCard;
import com.zenvito.servicecentre.utils.vo.DebCars;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化结算卡适配器
 */
public class CarsAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so getCount and getView
     * read that list.
     */
    private List<DebCars> listData = new ArrayList<DebCars>();
    private LayoutInflater inflater;
    private boolean isPivateaccountType;// 为true时点击变更只弹出无法变更的提示

    /**
     * Holds the last notice built by showDialog so that its button listeners can dismiss it.
     */
    private AlertDialog dialog;

    public CarsAdapter(Context context, List<DebCars> listData) {
        super();
        this.context = context;
        this.listData = listData;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the DebCars at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holer;
        if (view == null) {
            holer = new ViewHolder();
            // Inflated without a parent, so layout params on the row root are not taken from a
            // parent.
            view = inflater.inflate(R.layout.me_item_cars_new, null);
            holer.m_canbe_change = (TextView) view.findViewById(R.id.canbe_change);
            holer.m_priority = (TextView) view.findViewById(R.id.m_priority);
            holer.m_car_home = (TextView) view.findViewById(R.id.car_home);
            holer.m_me_bk_nm = (TextView) view.findViewById(R.id.me_bk_nm);
            holer.m_me_bk_no = (TextView) view.findViewById(R.id.me_bk_no);
            holer.m_me_bk_ytlg = (TextView) view.findViewById(R.id.me_bk_ytlg);
            holer.m_me_bck_id = (ImageView) view.findViewById(R.id.me_bck_id);

            // The holder is stored on the row so that a recycled row skips the findViewById
            // lookups.
            view.setTag(holer);
        } else {
            holer = (ViewHolder) view.getTag();
        }

        // isChange picks the label: "TRUE" shows "变更", any other non-empty value shows the label
        // and leaves its text as it is, and null or empty hides it and clears its text.
        if (!TextUtils.isEmpty(listData.get(i).isChange)) {
            if (listData.get(i).isChange.equals("TRUE")) {
                holer.m_canbe_change.setVisibility(View.VISIBLE);
                holer.m_canbe_change.setText("变更");
                isPivateaccountType = false;
            } else {
                holer.m_canbe_change.setVisibility(View.VISIBLE);

                isPivateaccountType = true;
            }
        } else {
            holer.m_canbe_change.setVisibility(View.GONE);
            holer.m_canbe_change.setText("");
        }

        // This check runs after the isChange one, so for OPEN accounts it overrides whatever that
        // set.
        if (listData.get(i).accountType.equals("OPEN")) {
            holer.m_canbe_change.setVisibility(View.GONE);
            holer.m_canbe_change.setText("");
        }

        // Rows alternate backgrounds: even positions 0, 2, 4 get img_beijing1 and odd ones get
        // img_beijing2.
        RelativeLayout bk = (RelativeLayout) view.findViewById(R.id.id_newPg);
        if (i % 2 == 0) {
            bk.setBackgroundResource(R.drawable.img_beijing1);
        } else {
            bk.setBackgroundResource(R.drawable.img_beijing2);
        }

        holer.m_canbe_change.setTag(i);// 保存位置，点击时取出
        // The adapter is the click listener for every row, and onClick reads the tag set just
        // above to find the card.
        holer.m_canbe_change.setOnClickListener(this);
        // Numbering starts at 1, so position 0 with priority 2 reads "结算卡1  (优先级：2)".
        holer.m_priority.setText("结算卡" + (i + 1) + "  (优先级：" + listData.get(i).priority + ")");
        holer.m_car_home.setText(listData.get(i).accountType.equals("OPEN") ? "对公账户" : "对私账户");
        holer.m_me_bk_nm.setText(listData.get(i).bankName);

        // Only the first four and last four characters of cardNo are shown: "1234567890123456"
        // becomes "1234 **** ****3456", with no space before the last group.
        String cNo = listData.get(i).cardNo.substring(listData.get(i).cardNo.length() - 4);
        holer.m_me_bk_no.setText(listData.get(i).cardNo.substring(0, 4) + " **** ****" + cNo);
        holer.m_me_bk_ytlg.setText(listData.get(i).cardholder);
        String bm = listData.get(i).bankName.toString().trim();
        // The first fragment found picks the logo. A name matching none shows no logo.
        if (bm.contains("工商")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.icbc_settle);
        } else if (bm.contains("农业")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.abc_settle);
        } else if (bm.contains("交通")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.bcom_settle);
        } else if (bm.contains("中国银行")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.boc_settle);
        } else if (bm.contains("建设银行")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.ccb_settle);
        } else if (bm.contains("光大银行")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.cebb_settle);
        } else if (bm.contains("兴业银行")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.cib_settle);
        } else if (bm.contains("招商银行")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.cmb_settle);
        } else if (bm.contains("民生银行")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.cmbc_settle);
        } else if (bm.contains("广发银行")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.gdb_settle);
        } else if (bm.contains("华夏银行")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.hxb_settle);
        } else if (bm.contains("平安银行")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.pab_settle);
        } else if (bm.contains("邮储银行")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.psbc_settle);
        } else if (bm.contains("上海银行")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.shbank_settle);
        } else if (bm.contains("浦发银行")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.spbd_trade);
        } else if (bm.contains("中信")) {
            holer.m_me_bck_id.setBackgroundResource(R.drawable.zx_logo);
        } else {
            // Resource 0 clears a logo left on a recycled row.
            holer.m_me_bck_id.setBackgroundResource(0);
        }

        return view;
    }

    /**
     * Caches the row's views; it is built once per inflated row and kept in the row's tag.
     */
    class ViewHolder {
        TextView m_canbe_change, m_priority, m_car_home;
        private TextView m_me_bk_nm, m_me_bk_no, m_me_bk_ytlg;
        private ImageView m_me_bck_id;

    }

    @Override
    public void onClick(View view) {
        // The tapped row's own isChange decides, not the row bound last.
        int i = (Integer) view.getTag();
        if (!"TRUE".equals(listData.get(i).isChange)) {
            showDialog();
        } else {
            Intent inone = new Intent(context, AddCard.class);
            // AddCard receives the card's position as a string under the key "wich".
            inone.putExtra("wich", i + "");
            context.startActivity(inone);
        }

    }

    /**
     * Builds a new dialog on each call, and both of its buttons only dismiss it.
     */
    private void showDialog() {
        String info = "您本日已变更超过3次或者本月超过6次，无法变更!";
        dialog = new AlertDialog.Builder(context).setTitle("温馨提示").setMessage(info).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();

            }
        }).create();
        dialog.show();

    }

}
