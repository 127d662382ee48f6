/*
 * Shows the settle records in a pull-to-refresh list, loading the first page on resume or
 * pull-down and later pages on pull-up. Every request goes through CardInfoModel with one shared
 * observer. That observer picks which event-bus message to post from the static AppContext flags
 * the caller set. onMessage then runs on the main thread, replaces or appends the adapter's list
 * and stops the spinners. The flags must be set before each request, and the list must be changed
 * in place. Messages are received only between onStart and onStop.
 */
package com.zenvito.servicecentre.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvito.okhttp.responseBean.JSONEntity;
import com.zenvito.okhttp.responseBean.SettleItemBean;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.AppLog;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.adptr.SettleRecordAdapter;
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

//结算记录
public class UISettleRecord extends BaseActivity implements View.OnClickListener, AutoRefreshListView.IAutoListListener{


    /**
     * Hidden and replaced by mEmptyPic when a 04 response comes back with no rows.
     */
    @BindView(R.id.lv_settle_list)
    AutoRefreshListView mSettleRecordList;
    //没数据图片
    @BindView(R.id.iv_empty_pic)
    ImageView mEmptyPic;
    /**
     * Singleton taken in initViews; every request hands it the same observer.
     */
    private  CardInfoModel mCIModel;

    @Override
    public int layoutResId() {
        return R.layout.activity_settle_record;
    }

    private SettleRecordAdapter mAdapter;
    /**
     * Handed to the adapter at construction, so every update clears, adds or appends to this same
     * instance and then calls notifyDataSetChanged.
     */
    private ArrayList<SettleItemBean> settleRecordList = new ArrayList<SettleItemBean>();
    /**
     * Reassigned on each 1300 or 1100 message and only read inside that case.
     */
    ArrayList<SettleItemBean> newRecordList;


    /**
     * Pull-up loading starts enabled; a 04 response turns it off and a 00 response turns it back
     * on.
     */
    @Override
    public void initViews() {

        setTitle(R.string.settle_record);

        mCIModel = CardInfoModel.getInstance();

        mAdapter = new SettleRecordAdapter(this, settleRecordList);

        mSettleRecordList.setAdapter(mAdapter);

        mSettleRecordList.setVisibility(View.VISIBLE);
        mSettleRecordList.enablePullLoad(true);
        mSettleRecordList.setAutoListListener(this);
    }

    //下拉刷新结算记录请求
    @Override
    public void onRefresh() {
        Tools.figureCount(this, "pull_refresh_settle");
        // These static flags tell the shared observer to post 1100 (replace) rather than 1300
        // (append), so they must be set before the request is made.
        AppContext.TRADE_IS_LOARMORE = false;
        AppContext.TRADE_IS_FLASH = true;
        //网络判断
        if (!Tools.isNetAvail(this)) {
            //没网直接提示
            Tools.showNotify(this, getResources().getString(R.string.no_net));
            // Offline, no request is made and currentPage is left alone; the 1800 message only
            // stops both spinners.
            EventBus.getDefault().post(UIHelper.obtainMsg(1800));
        } else {
            // Paging restarts here; the request sends an empty page argument, the same as in
            // onResume.
            currentPage = 1;
            // 结算记录请求
            mCIModel.getSettleRecord("", "", mLoadSettleRecoedObaerve);
        }
    }

    /**
     * 底部加载更多结算记录
     */
    @Override
    public void onLoadMore() {
        Tools.figureCount(this, "pull_load_settle");
        // Load-more is checked first in onParse, so it wins even if a resume flag is still set.
        AppContext.TRADE_IS_LOARMORE = true;
        AppContext.TRADE_IS_FLASH = false;
        //网络判断
        if (!Tools.isNetAvail(this)) {
            //没网直接提示
            Tools.showNotify(this, getResources().getString(R.string.no_net));
            // currentPage has not been advanced on this path, so nothing needs undoing.
            EventBus.getDefault().post(UIHelper.obtainMsg(1800));
        } else {
            // The page number advances before the request; a failed request takes it back.
            currentPage++;
            // 结算记录请求
            mCIModel.getSettleRecord(String.valueOf(currentPage), "", mLoadSettleRecoedObaerve);
        }
    }
    //进入界面刷新数据
    @Override
    protected void onResume() {
        super.onResume();
        //网络判断
        if (!Tools.isNetAvail(this)) {
            //没网直接提示
            Tools.showNotify(this, getResources().getString(R.string.no_net));
            EventBus.getDefault().post(UIHelper.obtainMsg(1800));
        } else {
            // IS_RESUME selects the last branch in onParse, which clears it once a success
            // arrives; TRADE_IS_FLASH is left as it was, and if still true the refresh branch
            // answers instead with the same 1100 message.
            AppContext.IS_RESUME = true;
            AppContext.TRADE_IS_LOARMORE = false;
            // The first page replaces the list, so a later load-more asks for page 2.
            currentPage = 1;
            // Only the resume load shows a dialog; the pull actions rely on the list's own
            // spinners.
            Tools.showDialog(this);
            // 结算记录请求
            mCIModel.getSettleRecord("", "",mLoadSettleRecoedObaerve);
        }
    }

    //定义当前分页，默认为1，加载更多应用
    private int currentPage = 1;

    /**
     * Resume, refresh and load-more share this observer and are told apart only by the AppContext
     * flags, so a response is handled by whatever flags were set last.
     */
    private SimpleObserver<JSONEntity<ArrayList<SettleItemBean>>> mLoadSettleRecoedObaerve = new SimpleObserver<JSONEntity<ArrayList<SettleItemBean>>>() {
        @Override
        public void onError(Throwable e) {
            // Transport failures post -1100 with no object, so onMessage shows the generic network
            // error.
            super.onError(e);
            EventBus.getDefault().post(UIHelper.obtainMsg(-1100));
        }

        @Override
        public void onParse(JSONEntity<ArrayList<SettleItemBean>> response) {
            AppLog.e("获取信息返回---");
            // A null response or empty code posts nothing, so no spinner is stopped on that path.
            if (response != null && !TextUtils.isEmpty(response.getCode())) {
                if (TextUtils.equals(response.getCode(), "00")) {
                    //消息返回->成功
                    AppLog.i(" success");
                    // Flags are checked in this order: load-more wins over refresh, and refresh
                    // over resume; with none set the data is dropped, but the views below still
                    // change.
                    if (AppContext.TRADE_IS_LOARMORE) {
                        AppLog.i("IS_LOARMORE");
                        EventBus.getDefault().post(UIHelper.obtainMsg(1300, response.getData()));
                    } else if (AppContext.TRADE_IS_FLASH) {
                        AppLog.i("IS_REFERSH");
                        EventBus.getDefault().post(UIHelper.obtainMsg(1100, response.getData()));
                    } else if (AppContext.IS_RESUME) {
                        AppLog.i("AppContext.IS_RESUME");
                        AppContext.IS_RESUME = false;
                        EventBus.getDefault().post(UIHelper.obtainMsg(1100, response.getData()));
                    }
                    //有数据显示数据列表
                    mSettleRecordList.setVisibility(View.VISIBLE);
                    mEmptyPic.setVisibility(View.GONE);
                    //加载更多可用
                    mSettleRecordList.enablePullLoad(true);

                } else if (TextUtils.equals(response.getCode(), "04")) {
                    //消息返回->成功
                    AppLog.i(" success");
                    // Code 04 posts the same way as 00 but also means there are no further pages.
                    if (AppContext.TRADE_IS_LOARMORE) {
                        AppLog.i("IS_LOARMORE");
                        EventBus.getDefault().post(UIHelper.obtainMsg(1300, response.getData()));
                    } else if (AppContext.TRADE_IS_FLASH) {
                        AppLog.i("IS_REFERSH");
                        EventBus.getDefault().post(UIHelper.obtainMsg(1100, response.getData()));
                    } else if (AppContext.IS_RESUME) {
                        AppLog.i("AppContext.IS_RESUME");
                        AppContext.IS_RESUME = false;
                        EventBus.getDefault().post(UIHelper.obtainMsg(1100, response.getData()));
                    }

                    //数据已经全部加载完成
                    mSettleRecordList.enablePullLoad(false);


                    //有数据显示数据列表
                    if (response.getData().size() > 0) {
                        mSettleRecordList.setVisibility(View.VISIBLE);
                        mEmptyPic.setVisibility(View.GONE);
                        Tools.showNotify(response.getMsg());
                    }
                    //表单没有数据时就是空白显示
                    else {
                        // An empty 04 page hides the list, unlike an empty 1100 message, which
                        // keeps the old rows visible.
                        mSettleRecordList.setVisibility(View.GONE);
                        mEmptyPic.setVisibility(View.VISIBLE);
                        Tools.showNotify(getString(R.string.no_data_recent));

                    }

                } else if (TextUtils.equals(response.getCode(), "9999")) {
                    // Nothing is posted for 9999, so the spinners are not stopped here.
                    Tools.reLogin(UISettleRecord.this);

                } else {
                    AppLog.e("fail");
                    // Any other code posts -1100 with the server message, which onMessage shows
                    // instead of the generic text.
                    EventBus.getDefault().post(UIHelper.obtainMsg(-1100, response.getMsg()));
                }
            }
        }
    };
    /**
     * Bound to the header back button by the view binding, which wraps it in a debouncing
     * listener.
     */
    @OnClick(R.id.tv_header_left_btn)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_header_left_btn:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so posts made while stopped are not delivered;
        // onResume runs after onStart, so its offline 1800 post is received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread: 1800 handles the offline case, 1300 appends, 1100 replaces and
     * -1100 reports a failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Message msg) {
        switch (msg.what) {

            case 1800:
                AppLog.i("没网状态");
                mSettleRecordList.stopRefresh();
                mSettleRecordList.stopLoadMore();
                Tools.showNotify(this, getResources().getString(R.string.ui_trademanage_nonet));
                break;

            case 1300:
                AppLog.i("下拉加载成功");
                mSettleRecordList
                        .setRefreshTime(getString(R.string.ptr_last_update_time) + new Date().toLocaleString());

                mSettleRecordList.stopLoadMore();
                // An empty or null page leaves the list and adapter untouched.
                newRecordList = (ArrayList<SettleItemBean>) msg.obj;
                if (newRecordList != null && newRecordList.size() > 0) {
                    // Both branches append; with the list empty the loop and addAll give the same
                    // result.
                    if (settleRecordList.size() > 0) {
                        for (SettleItemBean newOrder : newRecordList) {
                            AppLog.e("newOrderList--->" + newRecordList.size());
                            settleRecordList.add(newOrder);
                        }
                    } else {
                        AppLog.e("newOrderList--->" + newRecordList.size());
                        // Filled in place: the adapter was built on this list.
                        settleRecordList.addAll(newRecordList);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                break;

            case 1100:
                mSettleRecordList
                        .setRefreshTime(getString(R.string.ptr_last_update_time) + new Date().toLocaleString());
                mSettleRecordList.stopRefresh();
                // A replace with an empty list keeps the old rows: with 5 rows shown and a refresh
                // that returns 0, the 5 stay.
                if (msg.obj != null) {
                    newRecordList = (ArrayList<SettleItemBean>) msg.obj;
                    if (newRecordList.size() > 0) {
                        settleRecordList.clear();
                        settleRecordList.addAll(newRecordList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case -1100:
                mSettleRecordList
                        .setRefreshTime(getString(R.string.ptr_last_update_time) + new Date().toLocaleString());
                // Only the spinner of the failed action is stopped, judged by the flags; after a
                // resume with both flags false, neither is stopped.
                if (AppContext.TRADE_IS_FLASH) {
                    mSettleRecordList.stopRefresh();
                }
                if (AppContext.TRADE_IS_LOARMORE) {
                    mSettleRecordList.stopLoadMore();
                    currentPage--;    // the failed page is asked for again
                }
                AppLog.i("请求数据失败");
                // Null when posted from onError, server text when posted from onParse.
                String errorMsg = (String) msg.obj;
                if (errorMsg == null) {
                    Tools.showNotify(this, getResources().getString(R.string.network_request_error));
                } else {
                    Tools.showNotify(this, errorMsg);
                }
                break;
            default:
                break;

        }
    }
}
