/*
 * Runs the app's three-tab home screen. Each tab hosts its own activity, and a custom bottom bar
 * of three icon-and-title groups does the switching. AppContext.whichPage holds the selected tab
 * between visits: onClick writes it, and onResume reads it back through changeTab to restore the
 * selection. A local "timeout" broadcast leads, through mHandler, to logout and a dialog that
 * leads to the login screen. The back key needs two presses within two seconds to exit.
 */
package com.zenvito.servicecentre.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvito.servicecentre.AppLog;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.AppManager;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.dialog.RemindDialog;
import com.zenvito.servicecentre.ui.login.UILogin;
import com.zenvito.servicecentre.ui.uimine.UIMerchantCenterActivity;
import com.zenvito.servicecentre.utils.Tools;
import com.zenvito.servicecentre.utils.UIHelper;
import com.zenvito.servicecentre.utils.vo.NaviPage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UINavi extends TabActivity implements View.OnClickListener {
    /**
     * Static, so other classes can reach the tab host. setupIntent assigns it on each creation of
     * this activity.
     */
    public static TabHost mTabHost;
    public static String TAB_TAG_PAY_CARD = "pay_card";
    public static String TAB_TAG_APPLICATION = "application";
    public static String TAB_TAB_MINE = "mine";
    private Intent payCardIntent;
    private Intent newsIntent;
    private Intent mineIntent;
    private ImageView payCard;
    private ImageView news;
    private ImageView mine;
    private TextView payCardTitle;
    private TextView newsTitle;
    private TextView mineTitle;
    /**
     * Static like mTabHost and replaced on each initView.
     */
    public static RelativeLayout applicationLL;
    private ImageView mIvDotRed;
    /**
     * COLOR_SELECTED marks the selected tab and COLOR_UNSELECTED the others.
     */
    static final int COLOR_SELECTED = Color.parseColor("#4780F7"); // 选中
    static final int COLOR_UNSELECTED = Color.parseColor("#CCCCCC"); // 未选中
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    /**
     * Only local broadcasts with this exact action reach mLoginTimeout.
     */
    private IntentFilter mIntentFilter = new IntentFilter("com.zenvito.servicecentre.timeout_broadcast");

    private BroadcastReceiver mLoginTimeout = new BroadcastReceiver() {
        // 接收广播，展示提示框
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes message code 1 and the value 1000 to UIHelper for mHandler; code 1 is
            // SHOW_DIALOG there.
            UIHelper.sendMsgToHandler(mHandler, 1, 1000);
        }

    };

    /**
     * True between onResume and onPause.
     */
    public static boolean isForeground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_bottom);
        // Local broadcasts only, so the timeout signal must be sent through LocalBroadcastManager.
        // onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(mLoginTimeout, mIntentFilter);

        // Deletes the app-private "zip" folder each time the activity is created.
        String des = getFilesDir() + "/zip/";
        Tools.deleteDir(new File(des));
        AppLog.info("UINavi---------------------2");

        initView();

        // Starts Umeng analytics. onResume and onPause report page start and end for this class
        // name.
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", "",
                MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM, true);
        MobclickAgent.startWithConfigure(config);
    }

    /**
     * flag 0, 1 or 2 selects the home, service or merchant tab and records that tab's view id. Any
     * other value matches no case, so every tab stays in the unselected style and mCurTabId takes
     * the raw number.
     */
    private void changeTab(int flag) {
        // Every tab is first reset to unselected, so exactly one ends up highlighted.
        payCard.setImageResource(R.drawable.home);
        news.setImageResource(R.drawable.service);
        mine.setImageResource(R.drawable.merchant);
        payCardTitle.setTextColor(COLOR_UNSELECTED);
        newsTitle.setTextColor(COLOR_UNSELECTED);
        mineTitle.setTextColor(COLOR_UNSELECTED);
        int checkedId = flag;
        switch (checkedId) {
            case 0:
                AppContext.whichPage = NaviPage.MAIN;
                mTabHost.setCurrentTabByTag(TAB_TAG_PAY_CARD);
                payCard.setImageResource(R.drawable.home_selected);
                payCardTitle.setTextColor(COLOR_SELECTED);
                checkedId = R.id.pay_card_ll;
                break;
            case 1:
                AppContext.whichPage = NaviPage.SERVICE;
                mTabHost.setCurrentTabByTag(TAB_TAG_APPLICATION);
                news.setImageResource(R.drawable.service_selected);
                newsTitle.setTextColor(COLOR_SELECTED);
                checkedId = R.id.application_ll;
                break;
            case 2:
                AppContext.whichPage = NaviPage.MERCHANT;
                mTabHost.setCurrentTabByTag(TAB_TAB_MINE);
                mine.setImageResource(R.drawable.merchant_selected);
                mineTitle.setTextColor(COLOR_SELECTED);
                checkedId = R.id.mine_ll;
                break;
        }
        // Stores the tab's view id, which onClick compares, so a click on the current tab after a
        // resume is skipped.
        mCurTabId = checkedId;
    }

    /**
     * Home is taken as the current tab until changeTab or onClick runs.
     */
    private int mCurTabId = R.id.pay_card_ll;

    private void initView() {
        payCard = (ImageView) this.findViewById(R.id.pay_card);
        news = (ImageView) this.findViewById(R.id.application);
        mine = (ImageView) this.findViewById(R.id.mine);
        mIvDotRed = (ImageView) this.findViewById(R.id.iv_dot_red);
        payCardTitle = (TextView) this.findViewById(R.id.pay_card_title);
        newsTitle = (TextView) this.findViewById(R.id.application_title);
        mineTitle = (TextView) this.findViewById(R.id.mine_title);
        findViewById(R.id.pay_card_ll).setOnClickListener(this);
        applicationLL = (RelativeLayout) this.findViewById(R.id.application_ll);
        applicationLL.setOnClickListener(this);
        findViewById(R.id.mine_ll).setOnClickListener(this);
        // prepareIntent must run first because setupIntent passes these intents to the tabs.
        prepareIntent();
        setupIntent();
    }

    private void setupIntent() {
        // Tags are added in the order home, service, merchant, and the selection code switches by
        // these tags.
        mTabHost = (TabHost) this.getTabHost();
        mTabHost.addTab(buildTabSpec(TAB_TAG_PAY_CARD, R.string.tab_pay_card, R.drawable.home_selected, payCardIntent));
        mTabHost.addTab(buildTabSpec(TAB_TAG_APPLICATION, R.string.service_yourself, R.drawable.service_selected, newsIntent));
        mTabHost.addTab(buildTabSpec(TAB_TAB_MINE, R.string.service_yourself, R.drawable.merchant_selected, mineIntent));
    }

    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {

        // The Intent makes the tab launch that activity as its content.
        return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
    }

    /**
     * UI跳转标识
     */
    private void prepareIntent() {
        payCardIntent = new Intent(this, UISubMain.class);
        newsIntent = new Intent(this, UIService.class);
        mineIntent = new Intent(this, UIMerchantCenterActivity.class);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getLocalClassName());
        MobclickAgent.onResume(this);
        isForeground = true;
        AppLog.info("compare value-------->>" + NaviPage.MAIN.compareTo(AppContext.whichPage));
        AppLog.info("which page-------->>" + AppContext.whichPage);
        // compareTo gives the ordinal distance from MAIN. The 0, 1 and 2 cases in changeTab
        // therefore match only if NaviPage declares MAIN, SERVICE and MERCHANT in that order.
        changeTab(AppContext.whichPage.compareTo(NaviPage.MAIN));
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
        isForeground = false;

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so no receiver is left behind after destroy.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(mLoginTimeout);
        super.onDestroy();
    }

    public void onClick(View v) {
        // A click on the tab already shown does nothing, which avoids re-selecting the same tab.
        if (mCurTabId != v.getId()) {
            payCard.setImageResource(R.drawable.home);
            news.setImageResource(R.drawable.service);
            mine.setImageResource(R.drawable.merchant);
            payCardTitle.setTextColor(COLOR_UNSELECTED);
            newsTitle.setTextColor(COLOR_UNSELECTED);
            mineTitle.setTextColor(COLOR_UNSELECTED);
            int checkedId = v.getId();
            switch (checkedId) {
                case R.id.pay_card_ll:
                    AppContext.whichPage = NaviPage.MAIN;
                    mTabHost.setCurrentTabByTag(TAB_TAG_PAY_CARD);
                    payCard.setImageResource(R.drawable.home_selected);
                    payCardTitle.setTextColor(COLOR_SELECTED);
                    break;
                case R.id.application_ll:
                    AppContext.whichPage = NaviPage.SERVICE;
                    mTabHost.setCurrentTabByTag(TAB_TAG_APPLICATION);
                    news.setImageResource(R.drawable.service_selected);
                    newsTitle.setTextColor(COLOR_SELECTED);
                    break;
                case R.id.mine_ll:
                    AppContext.whichPage = NaviPage.MERCHANT;
                    mTabHost.setCurrentTabByTag(TAB_TAB_MINE);
                    mine.setImageResource(R.drawable.merchant_selected);
                    mineTitle.setTextColor(COLOR_SELECTED);
                    break;
                default:
                    break;
            }
            // The id is stored even in the default case, but only the three bar groups have this
            // listener.
            mCurTabId = checkedId;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Example: hint at t = 10000 ms. A press at 11500 gives 1500, which is not above 2000,
            // so the app exits. A press at 12500 gives 2500, so the hint shows again and the timer
            // restarts.
            if ((System.currentTimeMillis() - exitTime) > 2* 1000) {
                Toast.makeText(this, getString(R.string.exit_hint), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                AppManager.getInstance().exit();
            }
            // Back is always consumed here, so the activity never finishes through the default
            // back handling. Other keys go on to the tabs.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Message code that the timeout broadcast sends.
     */
    private static final int SHOW_DIALOG = 1;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_DIALOG:
                    // The user is logged out before the dialog appears.
                    AppContext.logout(UINavi.this);
                    RemindDialog dialog = new RemindDialog(UINavi.this, "ONE", new RemindDialog.CancelCallback() {
                        @Override
                        public void handleCancel() {
                            Intent i = new Intent(getBaseContext(), UILogin.class);
                            // NEW_TASK is set because the activity is started from
                            // getBaseContext().
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            AppManager.getInstance().exit();
                        }
                    });
                    // Not cancelable, so the only way on is the dialog's own cancel callback,
                    // which opens login and exits through AppManager.
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
            }
        }
    };

}
