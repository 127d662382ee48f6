/*
 * Runs the merchant centre screen: it shows the customer's name, number and service phone from
 * AppContext and opens web pages, the about screen or the phone screen when an entry is tapped.
 * Most web entries pass the customer number as both customerNo and openId to UIADWebShow. Logout
 * goes through EventBus: both branches of the logout flow post message 800, onMessage receives it
 * on the main thread and exit() clears the session and returns to the login screen. The activity
 * receives events only between onStart and onStop.
 */
package com.zenvito.servicecentre.ui.uimine;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvito.okhttp.responseBean.JSONEntity;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.AppLog;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.AppManager;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity;
import com.zenvito.servicecentre.model.CardInfoModel;
import com.zenvito.servicecentre.ui.CallPhone;
import com.zenvito.servicecentre.ui.UIADWebShow;
import com.zenvito.servicecentre.ui.login.UILogin;
import com.zenvito.servicecentre.utils.Tools;
import com.zenvito.servicecentre.utils.UIHelper;
import com.zenvito.servicecentre.utils.vo.NaviPage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc   : 商户中心
 */

public class UIMerchantCenterActivity extends BaseActivity {
    @BindView(R.id.sv_header_img) SimpleDraweeView mHeaderImg;
    @BindView(R.id.tv_nick_name) TextView mNickName;
    @BindView(R.id.tv_service_num) TextView mServiceNum;
    @BindView(R.id.ll_user_number) LinearLayout mUserNumber;
    @BindView(R.id.tv_user_number) TextView mTvUserNumber;
    @BindView(R.id.ll_complete_info) LinearLayout mCompleteInfo;
    @BindView(R.id.tv_header_left_btn) TextView mLeftBtn;
    private  Intent intent;
    private String event_id="merchant_page";
    private boolean isSending;
    /**
     * Base path for the merchant web pages; each web entry except online service appends a page
     * path and query parameters to it.
     */
    private String WEB_URL="https://cache.merchant-portal.example/wx-resource/html/";
    @BindView(R.id.iv_header_right_btn) ImageView mIvMsg;
    /**
     * Both the error and the success callback post message 800, so a failed server logout still
     * logs out locally.
     */
    private SimpleObserver<JSONEntity> logoutObserver = new SimpleObserver<JSONEntity>() {
        @Override
        public void onError(Throwable e) {
            Message message = UIHelper.obtainMsg(800);
            EventBus.getDefault().post(message);
        }
        @Override
        public void onParse(JSONEntity jsonEntity) {
            Message message = UIHelper.obtainMsg(800);
            EventBus.getDefault().post(message);
        }
    };
    @Override
    public int layoutResId() {
        return R.layout.mine_layout;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so message 800 only reaches onMessage
        // while the screen is visible.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void initViews() {
        setTitle(getResources().getString(R.string.ui_merchant_title));
        mNickName.setText(AppContext.getCustomerName());
        mTvUserNumber.setText(AppContext.getCustomerNo());
        // The service-number line is made visible only when a number is stored; otherwise its
        // layout visibility is left as it is.
        if (!TextUtils.isEmpty(AppContext.getServiceNum())) {
            mServiceNum.setVisibility(View.VISIBLE);
            mServiceNum.setText(getResources().getString(R.string.kc_kefu) + AppContext.getServiceNum());
        }
        mIvMsg.setVisibility(View.GONE);
        mLeftBtn.setVisibility(View.GONE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page start here pairs with page end in onPause, so the analytics page timing covers the
        // time the screen is in the foreground.
        MobclickAgent.onPageStart(getLocalClassName());
        MobclickAgent.onResume(this);
        Tools.figureCount(this,"enter_merchant_center");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
    }

    @OnClick({R.id.ll_my_settle_card,R.id.ll_my_pos,R.id.tv_login_out,
            R.id.rl_about_us,R.id.rl_feed_back,R.id.rl_service_online,R.id.rl_normal_question,R.id.tv_service_num})
    @Override
    public void onClick(View v) {
        // Every web entry checks the network first and shows a notice instead of opening the page
        // when there is none. For the settlement-card entry with customer number 123, the URL
        // becomes WEB_URL plus
        // "debitCard/debitCardList.html?customerNo=123&openId=123&source=APP&v=" followed by
        // Tools.getRandom(4).
        switch (v.getId()) {
            case R.id.ll_my_settle_card:
                if (!Tools.isNetAvail(this)) {
                    Tools.showNotify(this, getResources().getString(R.string.network_unused));
                } else {
                    Tools.figureCount(this,"my_settle_card");
                    startActivity(new Intent(this, UIADWebShow.class).putExtra("url", WEB_URL+"debitCard/debitCardList.html?customerNo=" +
                            AppContext.customerNo +
                            "&openId=" +
                            AppContext.customerNo +
                            "&source=APP" +
                            "&v=" +
                            Tools.getRandom(4)));
                }
                break;
            case R.id.rl_service_online:
                if (!Tools.isNetAvail(this)) {
                    Tools.showNotify(this, getResources().getString(R.string.network_unused));
                } else {
                    Tools.figureCount(this,"customer_service_online");
                    String service_url = "https://care60.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID"
                            + "&customerNo=" + AppContext.customerNo
                            + "&openId=" + AppContext.customerNo
                            + "&source=APP" + "&v=" + Tools.getRandom(4);
                    AppLog.info("service_url--"+service_url);
                    startActivity(new Intent(this, UIADWebShow.class).putExtra("url", service_url).putExtra("title", "在线客服"));
                }
                break;
            case R.id.ll_my_pos:
                if (!Tools.isNetAvail(this)) {
                    Tools.showNotify(this, getResources().getString(R.string.network_unused));
                } else {
                    Tools.figureCount(this,"my_pos_mechine");
                    startActivity(new Intent(this, UIADWebShow.class).putExtra("url", WEB_URL+"myInformation/myPos.html?customerNo=" +
                            AppContext.customerNo +
                            "&openId=" +
                            AppContext.customerNo +
                            "&source=APP" +
                            "&v=" +
                            Tools.getRandom(4)));
                }
                break;
            // The service phone entry opens CallPhone without a network check.
            case R.id.tv_service_num:
                startActivity(new Intent(this,CallPhone.class));
                break;
            case R.id.rl_normal_question:
                // Unlike the other web entries, the common-questions URL gets no v parameter.
                if (!Tools.isNetAvail(this)) {
                    Tools.showNotify(this, getResources().getString(R.string.network_unused));
                } else {
                    Tools.figureCount(this,"common_question_event");
                    startActivity(new Intent(this, UIADWebShow.class).putExtra("url",
                            WEB_URL+"helpCenter/questionSearch.html?customerNo=" +
                                    AppContext.customerNo +
                                    "&openId=" +
                                    AppContext.customerNo +
                                    "&source=APP"));
                }
                break;
            case R.id.rl_about_us:
                if (!Tools.isNetAvail(this)) {
                    Tools.showNotify(this, getResources().getString(R.string.network_unused));
                } else {
                    Tools.figureCount(UIMerchantCenterActivity.this, "about_us_event");
                    startActivity(new Intent(UIMerchantCenterActivity.this,UIAboutAs.class));
                }
                break;
            case R.id.rl_feed_back:
                if (!Tools.isNetAvail(this)) {
                    Tools.showNotify(this, getResources().getString(R.string.network_unused));
                } else {
                    Tools.figureCount(this,"feed_back_event");
                    String feed_url = WEB_URL+"suggestionCollect/collectInfo.html";
                    feed_url+="?customerNo="+AppContext.customerNo
                            +"&openId="+AppContext.customerNo
                            +"&source=APP"
                            +"&v="+Tools.getRandom(4);
                    startActivity(new Intent(this, UIADWebShow.class).putExtra("url", feed_url));
                    AppLog.info("feed_url----"+feed_url);
                }
                break;
            case R.id.tv_login_out: /* 账户退出 */
                Tools.figureCount(this,"log_out_event"); // 账户退出
                // Without a network the server call is skipped and message 800 is posted directly,
                // so the user can still log out offline.
                if(!Tools.isNetAvail(this)){
                    Message message = UIHelper.obtainMsg(800);
                    EventBus.getDefault().post(message);
                }else {
                    CardInfoModel.getInstance().logout(logoutObserver);
                }
                break;
        }
    }

    /**
     * Clears the login state through AppContext, starts the login screen, sets whichPage to MAIN
     * and then calls AppManager's exit.
     */
    private void exit() {
        AppContext.logout(this);
        AppLog.info("退出登录成功");
        Intent intent = new Intent(this,UILogin.class);
        startActivity(intent);
        AppContext.whichPage = NaviPage.MAIN;
        AppManager.getInstance().exit();
    }

    /**
     * The observer callbacks post message 800 rather than calling exit() themselves;
     * ThreadMode.MAIN then runs exit() on the main thread, wherever the post came from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Message msg) {
        // Only message 800 acts here; other Message values posted on the default bus are ignored.
        switch (msg.what) {
            case 800:
                exit();
                break;
            default: break;
        }
    }
}
