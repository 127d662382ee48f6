/*
 * Shows the message-center list and fetches message records through CardInfoModel on each resume
 * and on pull-to-refresh or load-more. Replies are not applied to the views directly.
 * mLoadMsgObaerve posts an android Message on EventBus: what 1100 with the items on success, or
 * -1100 with a reason on failure. onMessage applies it on the main thread. The static
 * AppContext.TRADE_IS_FLASH and TRADE_IS_LOARMORE flags are set before each request and tell both
 * handlers which list indicator to stop. The screen listens only between onStart and onStop, so a
 * message posted while it is stopped is not delivered here.
 */
package com.zenvito.servicecentre.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvito.okhttp.responseBean.JSONEntity;
import com.zenvito.okhttp.responseBean.MsgItemBean;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.AppLog;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.adptr.MsgCenterGongGaoAdapter;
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

/**
 * @描述 信息中心列表界面
 */
public class UIMsgCenterList extends BaseActivity implements View.OnClickListener, AutoRefreshListView.IAutoListListener {
    @BindView(R.id.lv_msg_list)
    AutoRefreshListView mMsgList;
    private CardInfoModel mCIModel;
    private MsgCenterGongGaoAdapter mAdapter;
    /**
     * Backing list given to the adapter; it is refilled in place so the adapter keeps working on
     * the same list.
     */
    private ArrayList<MsgItemBean> msgRecordList = new ArrayList<MsgItemBean>();

    ArrayList<MsgItemBean> newMsgList;
    private String beginid;

    /**
     * Code 00 posts the content as 1100, code 9999 sends the user to log in again, and any other
     * code posts -1100 with the server's msg. A null reply or an empty code posts nothing.
     */
    private SimpleObserver<JSONEntity<ArrayList<MsgItemBean>>> mLoadMsgObaerve = new SimpleObserver<JSONEntity<ArrayList<MsgItemBean>>>() {
        @Override
        public void onParse(JSONEntity<ArrayList<MsgItemBean>> response) {
            AppLog.e("获取信息返回---");
            if (response != null && !TextUtils.isEmpty(response.getCode())) {
                if (TextUtils.equals(response.getCode(), "00")) {//请求成功
                    // Each request path here sets exactly one of the two flags true, so each reply
                    // posts one success message.
                    if (AppContext.TRADE_IS_FLASH) {
                        AppLog.i(" success");
                        EventBus.getDefault().post(UIHelper.obtainMsg(1100, response.getContent()));
                    }
                    if (AppContext.TRADE_IS_LOARMORE) {
                        AppLog.i(" success");
                        EventBus.getDefault().post(UIHelper.obtainMsg(1100, response.getContent()));
                    }

                } else if (TextUtils.equals(response.getCode(), "9999")) {
                    Tools.reLogin(UIMsgCenterList.this);
                } else {
                    AppLog.e("fail");
                    EventBus.getDefault().post(UIHelper.obtainMsg(-1100, response.getMsg()));
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // On a transport error the indicator is stopped here. The -1100 posted below stops it
            // again and shows a notice, using the generic network-error text when the message
            // carries no reason.
            mMsgList.setRefreshTime(getString(R.string.ptr_last_update_time) + new Date().toLocaleString());
            if (AppContext.TRADE_IS_FLASH) {
                mMsgList.stopRefresh();
            }
            if (AppContext.TRADE_IS_LOARMORE) {
                mMsgList.stopLoadMore();
            }
            EventBus.getDefault().post(UIHelper.obtainMsg(-1100));

        }
    };


    @Override
    public int layoutResId() {
        return R.layout.activity_msg_list;
    }

    @Override
    public void initViews() {
        setTitle(R.string.msg_center_title);

        mCIModel = CardInfoModel.getInstance();
        mAdapter = new MsgCenterGongGaoAdapter(this, msgRecordList);
        mMsgList.setAdapter(mAdapter);
        mMsgList.setVisibility(View.VISIBLE);
        mMsgList.enablePullLoad(false);
        // This screen receives onRefresh and onLoadMore from the list.
        mMsgList.setAutoListListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Offline, no request is made and 1800 is posted, which onMessage only logs; onStart has
        // already registered this screen, so the post reaches it.
        if (!Tools.isNetAvail(this)) {
            Tools.showNotify(this, getResources().getString(R.string.no_net));
            EventBus.getDefault().post(UIHelper.obtainMsg(1800));
            return;
        } else {
            // Marks the request as a refresh, so the reply stops the pull-down indicator.
            AppContext.TRADE_IS_FLASH = true;
            AppContext.TRADE_IS_LOARMORE = false;
            Tools.showDialog(this);
            // Sends the same empty arguments as onRefresh and onLoadMore.
            mCIModel.getMsgRecord("", "", mLoadMsgObaerve);
            return;
        }
    }

    @Override
    @OnClick({R.id.tv_header_left_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_header_left_btn:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Message msg) {
        switch (msg.what) {
            case -1100:// 失败
                // Whichever indicator the current flags name is stopped before the notice appears.
                mMsgList.setRefreshTime(getString(R.string.ptr_last_update_time) + new Date().toLocaleString());
                if (AppContext.TRADE_IS_FLASH) {
                    mMsgList.stopRefresh();
                }
                if (AppContext.TRADE_IS_LOARMORE) {
                    mMsgList.stopLoadMore();
                }
                AppLog.i("请求数据失败");
                String reason = (String) msg.obj;
                if (reason == null) {
                    Tools.showNotify(UIMsgCenterList.this, getResources().getString(R.string.network_request_error));
                } else {
                    Tools.showNotify(UIMsgCenterList.this, reason);
                }
                break;
            // Only the refresh indicator is stopped on success.
            case 1100:// 成功 这里只处理条目
                mMsgList.setRefreshTime(getString(R.string.ptr_last_update_time) + new Date().toLocaleString());
                if (AppContext.TRADE_IS_FLASH) {
                    mMsgList.stopRefresh();
                }
                if (msg.obj != null) {
                    newMsgList = (ArrayList<MsgItemBean>) msg.obj;
                    // An empty reply leaves the current items on screen; a non-empty one replaces
                    // all of them.
                    if (newMsgList.size() > 0) {
                        msgRecordList.clear();
                        msgRecordList.addAll(newMsgList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case 1800:
                AppLog.i("没网状态");
                break;

        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Paired with the unregister in onStop, so messages are handled only while the screen is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 下拉请求获取列表
     */
    @Override
    public void onRefresh() {
        if (!Tools.isNetAvail(UIMsgCenterList.this)) {
            Tools.showNotify(UIMsgCenterList.this, getResources().getString(R.string.no_net));
            EventBus.getDefault().post(UIHelper.obtainMsg(1800));
            return;
        }
        AppContext.TRADE_IS_FLASH = true;
        AppContext.TRADE_IS_LOARMORE = false;
        mCIModel.getMsgRecord("", "", mLoadMsgObaerve);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        if (!Tools.isNetAvail(UIMsgCenterList.this)) {
            Tools.showNotify(UIMsgCenterList.this, getResources().getString(R.string.no_net));
            EventBus.getDefault().post(UIHelper.obtainMsg(1800));
            return;
        }
        // Marks the request as load-more, so the reply stops the load-more indicator; case 1100
        // clears the list before adding, so this reply replaces the items rather than appending.
        AppContext.TRADE_IS_FLASH = false;
        AppContext.TRADE_IS_LOARMORE = true;
        mCIModel.getMsgRecord("", "", mLoadMsgObaerve);
    }

}
