/*
 * initViews builds one CarsAdapter over mCards, and onResume asks MobileExtraserverModel for the
 * customer's cards through mCardsObserver. A good reply refills that same list in place and tells
 * the adapter, so the adapter and the observer share one list for the screen's life.
 */
package com.zenvito.servicecentre.ui;

import android.text.TextUtils;
import android.widget.ListView;

import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.adptr.CarsAdapter;
import com.zenvito.servicecentre.base.BaseActivity;
import com.zenvito.servicecentre.model.MobileExtraserverModel;
import com.zenvito.servicecentre.utils.Tools;
import com.zenvito.servicecentre.utils.vo.DebCars;
import com.zenvito.servicecentre.utils.vo.MyDebitCardRes;

import java.util.ArrayList;

/**
 * The customer's settlement cards. Each visit loads them again and keeps them in AppContext,
 * where the change screen finds the card it edits.
 */
public class MyDebitCardsNew extends BaseActivity {
    /**
     * The adapter keeps a reference to this list, so it is final and only its contents change.
     */
    private final ArrayList<DebCars> mCards = new ArrayList<>();
    private CarsAdapter mAdapter;

    /**
     * Held in a field, so the same observer instance goes to every request made in onResume.
     */
    private final SimpleObserver<MyDebitCardRes> mCardsObserver = new SimpleObserver<MyDebitCardRes>() {
        @Override
        public void onParse(MyDebitCardRes res) {
            // Only code "00" is success; any other code shows the server's msg, or a fixed failure
            // notice when msg is empty.
            if ("00".equals(res.code)) {
                AppContext.mTraceMyDebitCardRes = res;
                // Clearing first keeps a reload from adding the cards a second time.
                mCards.clear();
                mCards.addAll(res.data);
                mAdapter.notifyDataSetChanged();
            } else {
                Tools.showNotify(MyDebitCardsNew.this, TextUtils.isEmpty(res.msg) ? "获取数据失败" : res.msg);
            }
        }
    };

    @Override
    public int layoutResId() {
        return R.layout.activity_my_debit_cards;
    }

    @Override
    public void initViews() {
        setTitle(R.string.my_settle_card);
        mAdapter = new CarsAdapter(this, mCards);
        ((ListView) findViewById(R.id.lv_debit_cards)).setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called here and not in initViews, so the list is fetched again each time the screen
        // returns to the front.
        MobileExtraserverModel.getInstance().getMyDebits(mCardsObserver, AppContext.getCustomerNo());
    }
}
