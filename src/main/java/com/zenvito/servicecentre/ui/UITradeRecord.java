/*
 * Shows a paged list of trade records fetched through CardInfoModel, with pull-to-refresh and
 * pull-to-load-more. onResume, onRefresh and onLoadMore set shared AppContext flags and request a
 * page through one shared observer. That observer turns the response code into an EventBus
 * Message: 1100 replaces the list, 1300 appends to it and -1100 reports a failure. onMessage,
 * registered only between onStart and onStop, applies these to orderRecordList and stops the
 * list's refresh or load indicators. Without a network no request is made, and a 1800 message is
 * posted instead.
 */
package com.zenvito.servicecentre.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvito.okhttp.responseBean.JSONEntity;
import com.zenvito.okhttp.responseBean.OrderItemBean;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.A;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.adptr.TradeRecordAdapter;
import com.zenvito.servicecentre.base.BaseActivity;
import com.zenvito.servicecentre.model.CardInfoModel;
import com.zenvito.servicecentre.utils.Tools;
import com.zenvito.servicecentre.utils.UIHelper;
import com.zenvito.servicecentre.widget.AutoRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UITradeRecord extends BaseActivity implements View.OnClickListener, AutoRefreshListView.IAutoListListener {
    @BindView(R.id.lv_trade_list)
    AutoRefreshListView mTradeRecordList;
    @BindView(R.id.iv_empty_pic)
    ImageView mEmptyPic;
    private TradeRecordAdapter mAdapter;
    /**
     * Latest page taken from a 1100 or 1300 message; it is read only inside onMessage.
     */
    ArrayList<OrderItemBean> newRecordList;
    private CardInfoModel mCIModel;
    /**
     * The adapter reads this list, so it is cleared and refilled in place and never reassigned.
     */
    private ArrayList<OrderItemBean> orderRecordList = new ArrayList<>();
    /**
     * Number of the page last requested; page 1 is requested with an empty page argument.
     */
    private int currentPage = 1;
    @Override
    public int layoutResId() {
        return R.layout.activity_trade_record;
    }

    @Override
    public void initViews() {
        setTitle(R.string.trade_record);
        mCIModel = CardInfoModel.getInstance();
        mAdapter = new TradeRecordAdapter(this, orderRecordList);
        mTradeRecordList.setAdapter(mAdapter);
        mTradeRecordList.setVisibility(View.VISIBLE);
        // Pull-load starts enabled; the observer turns it off when the server answers code "04"
        // and back on for "00".
        mTradeRecordList.enablePullLoad(true);
        mTradeRecordList.setAutoListListener(this);
    }

    @Override
    public void onRefresh() {
        Tools.figureCount(this,"pull_refresh_trade");
        // These flags tell the shared observer to post 1100, so the answer replaces the list
        // instead of being appended.
        AppContext.TRADE_IS_LOARMORE=false;
        AppContext.TRADE_IS_FLASH=true;
        if (!Tools.isNetAvail(this)) {
            Tools.showNotify(this, getResources().getString(R.string.no_net));
            EventBus.getDefault().post(UIHelper.obtainMsg(1800));
        } else {
            currentPage = 1;
            // Example: after two load-mores currentPage is 3; a refresh resets it to 1, so the
            // next load-more asks for page "2".
            mCIModel.getTradeRecord("", "", "", mLoadTradeRecoedObaerve);
        }
    }

    @Override
    public void onLoadMore() {
        Tools.figureCount(this,"pull_load_trade");
        // With TRADE_IS_LOARMORE set, the observer posts 1300, which appends the page after the
        // records already shown.
        AppContext.TRADE_IS_LOARMORE=true;
        AppContext.TRADE_IS_FLASH=false;
        if (!Tools.isNetAvail(this)) {
            Tools.showNotify(this, getResources().getString(R.string.no_net));
            EventBus.getDefault().post(UIHelper.obtainMsg(1800));
        } else {
            // The page counter is raised before the request; a failed request lowers it again.
            currentPage += 1;
            mCIModel.getTradeRecord(String.valueOf(currentPage), "", "", mLoadTradeRecoedObaerve);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus registration happens in onStart, which runs before onResume, so the 1800
        // message posted here reaches onMessage.
        if (!Tools.isNetAvail(this)) {
            Tools.showNotify(this, getResources().getString(R.string.no_net));
            EventBus.getDefault().post(UIHelper.obtainMsg(1800));
        } else {
            // The observer clears IS_RESUME once it has posted the resume result as 1100.
            AppContext.IS_RESUME = true;
            AppContext.TRADE_IS_LOARMORE = false;
            // The first page replaces the list, so a later load-more asks for page 2.
            currentPage = 1;
            Tools.showDialog(this);
            mCIModel.getTradeRecord("", "", "", mLoadTradeRecoedObaerve);
        }
    }

    /**
     * 请求交易列表回调
     */
    private SimpleObserver<JSONEntity<ArrayList<OrderItemBean>>> mLoadTradeRecoedObaerve = new SimpleObserver<JSONEntity<ArrayList<OrderItemBean>>>() {
        // Posts -1100 without a text, so onMessage falls back to the generic network error notice.
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            EventBus.getDefault().post(UIHelper.obtainMsg(-1100));
        }

        @Override
        public void onParse(JSONEntity<ArrayList<OrderItemBean>> response) {
            A.e("获取信息返回---");
            // A null response or an empty code posts nothing, so this answer does not stop the
            // list's refresh or load indicator.
            if (response != null && !TextUtils.isEmpty(response.getCode())) {
                if (TextUtils.equals(response.getCode(), "00")) {
                    A.i(" success");
                    // Load-more is checked first, then refresh, then IS_RESUME. At most one
                    // message is posted, and none if all three flags are false.
                    if (AppContext.TRADE_IS_LOARMORE) {
                        A.i("IS_LOARMORE");
                        EventBus.getDefault().post(UIHelper.obtainMsg(1300, response.getData()));
                    } else if (AppContext.TRADE_IS_FLASH) {
                        A.i("IS_REFERSH");
                        EventBus.getDefault().post(UIHelper.obtainMsg(1100, response.getData()));
                    } else if (AppContext.IS_RESUME) {
                        A.i("AppContext.IS_RESUME");
                        AppContext.IS_RESUME = false;
                        EventBus.getDefault().post(UIHelper.obtainMsg(1100, response.getData()));
                    }
                    mTradeRecordList.setVisibility(View.VISIBLE);
                    mEmptyPic.setVisibility(View.GONE);
                    mTradeRecordList.enablePullLoad(true);
                } else if (TextUtils.equals(response.getCode(), "04")) {
                    A.i(" success");
                    if (AppContext.TRADE_IS_LOARMORE) {
                        A.i("IS_LOARMORE");
                        EventBus.getDefault().post(UIHelper.obtainMsg(1300, response.getData()));
                    } else if (AppContext.TRADE_IS_FLASH) {
                        A.i("IS_REFERSH");
                        EventBus.getDefault().post(UIHelper.obtainMsg(1100, response.getData()));
                    } else if (AppContext.IS_RESUME) {
                        A.i("AppContext.IS_RESUME");
                        AppContext.IS_RESUME = false;
                        EventBus.getDefault().post(UIHelper.obtainMsg(1100, response.getData()));
                    }
                    mTradeRecordList.enablePullLoad(false);
                    // Example: a refresh returning 3 records keeps the list visible and shows the
                    // server message. One returning 0 hides the list and shows the empty picture
                    // and the no-recent-data notice.
                    if (response.getData().size() > 0) {
                        Tools.showNotify(response.getMsg());
                        mTradeRecordList.setVisibility(View.VISIBLE);
                        mEmptyPic.setVisibility(View.GONE);
                    } else {
                        mTradeRecordList.setVisibility(View.GONE);
                        mEmptyPic.setVisibility(View.VISIBLE);
                        Tools.showNotify(getString(R.string.no_data_recent));
                    }
                } else if (TextUtils.equals(response.getCode(), "9999")) {
                    // Code "9999" hands over to the relogin flow and closes this screen.
                    Tools.reLogin(UITradeRecord.this);
                    finish();
                } else {
                    A.e("fail");
                    // Any other code posts -1100 carrying the server message, which onMessage
                    // shows instead of the generic error.
                    EventBus.getDefault().post(UIHelper.obtainMsg(-1100, response.getMsg()));
                }
            }
        }
    };


    @OnClick(R.id.tv_header_left_btn)
    @Override
    public void onClick(View v) {
        // Only the header left button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.tv_header_left_btn:
                finish();
                break;
        }
    }

    /**
     * Runs on the main thread because every case touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1100: {
                mTradeRecordList.setRefreshTime(getString(R.string.ptr_last_update_time) + new Date().toLocaleString());
                mTradeRecordList.stopRefresh();
                if (msg.obj != null) {
                    newRecordList = (ArrayList<OrderItemBean>) msg.obj;
                    // An empty result leaves the records already shown in place. Example: with 10
                    // records shown, a refresh returning 0 keeps all 10.
                    if (newRecordList.size()>0) {
                        orderRecordList.clear();
                        orderRecordList.addAll(newRecordList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 1300: {
                mTradeRecordList.setRefreshTime(getString(R.string.ptr_last_update_time) + new Date().toLocaleString());
                mTradeRecordList.stopLoadMore();
                A.i("下拉加载成功");
                newRecordList = (ArrayList<OrderItemBean>) msg.obj;
                if (newRecordList != null&&newRecordList.size()>0) {
                    // Both branches append the new page after any existing records. Example: 10
                    // shown plus a page of 10 gives 20 before the adapter is notified.
                    if (orderRecordList.size() > 0) {
                        for (OrderItemBean newOrder : newRecordList) {
                            A.e("newOrderList--->" + newRecordList.size());
                            orderRecordList.add(newOrder);
                        }
                    } else {
                        A.e("newOrderList--->" + newRecordList.size());
                        // Filled in place: the adapter was built on this list.
                        orderRecordList.addAll(newRecordList);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            case -1100: {
                mTradeRecordList.setRefreshTime(getString(R.string.ptr_last_update_time) + new Date().toLocaleString());
                // Only the indicator matching the current request kind is stopped.
                if (AppContext.TRADE_IS_FLASH) {
                    mTradeRecordList.stopRefresh();
                }
                // Example: a load-more raised currentPage from 2 to 3 and failed. It drops back to
                // 2, so the next load-more asks for page "3" again.
                if (AppContext.TRADE_IS_LOARMORE) {
                    mTradeRecordList.stopLoadMore();
                    currentPage--;    // the failed page is asked for again
                }
                A.i("请求数据失败");
                // The text comes from the message object: onError posts no text, while an unknown
                // response code passes the server message.
                String errorMessage = (String) msg.obj;
                if (errorMessage == null) {
                    Tools.showNotify(this, getResources().getString(R.string.network_request_error));
                } else {
                    Tools.showNotify(this, errorMessage);
                }
                break;
            }
            case 1800: {
                A.i("没网状态");
                // Both indicators are stopped because any of the refresh, load-more or resume
                // requests may have been skipped for lack of network.
                mTradeRecordList.stopRefresh();
                mTradeRecordList.stopLoadMore();
                Tools.showNotify(this, getResources().getString(R.string.ui_trademanage_nonet));
                break;
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so messages posted after onStop are not delivered to this
        // screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
