/*
 * Home screen activity that shows a banner carousel, the trade and settle amounts and a message
 * icon, and that drives the app-update check and the notice display. initViews sets up JPush, the
 * pull-to-refresh view and the cached banner list, and queues the update check on the handler. It
 * then calls initData to fetch banners, save the push registration id and register with the
 * message centre. Replies arrive in SimpleObserver fields that update views or post codes back to
 * the handler, and a "no new version" result chains into a notice fetch. Shared state lives in
 * AppContext statics: update time, newMsgAcount, registration state and the resume flags.
 */
package com.zenvito.servicecentre.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.zenvito.okhttp.responseBean.AppUpdate;
import com.zenvito.okhttp.responseBean.BannerBean;
import com.zenvito.okhttp.responseBean.ImageBean;
import com.zenvito.okhttp.responseBean.JSONEntity;
import com.zenvito.okhttp.responseBean.MsgCenterRegisterJPushBean;
import com.zenvito.okhttp.responseBean.NoticeResult;
import com.zenvito.okhttp.responseBean.NoticeVO;
import com.zenvito.okhttp.responseBean.SettleAmountBean;
import com.zenvito.okhttp.responseBean.TradeAmountBean;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.A;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.AppManager;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity;
import com.zenvito.servicecentre.model.CardInfoModel;
import com.zenvito.servicecentre.model.MessageModel;
import com.zenvito.servicecentre.utils.TimeOutException;
import com.zenvito.servicecentre.utils.Tools;
import com.zenvito.servicecentre.utils.UIHelper;
import com.zenvito.servicecentre.widget.ADInfo;
import com.zenvito.servicecentre.widget.ImageCycleView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wintone.bankcard.camera.Devcode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 主页面
 */
@SuppressLint("NewApi")
public class UISubMain extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * Message codes dispatched by handleMessage: start the update check, its success and failure
     * replies, and the notice fetch; they only need to differ from one another.
     */
    private final static int CHECK_UPDATE_SUCC = 0x5001;
    private static final int CHECK_UPDATE_FAIL = 0x5002;
    private final static int CHECK_UPDATE_3000 = 0x5100;
    private static final int GET_NOTI_DELAYED_3000 = 0x5200;

    @BindView(R.id.sub_main_lb)
    ImageCycleView mBannerView;
    @BindView(R.id.tv_header_left_btn)
    TextView mLeftBtn;
    @BindView(R.id.iv_header_right_btn)
    ImageView mIvMsg;
    @BindView(R.id.tv_settle_amount)
    TextView mSellteAmount;
    @BindView(R.id.tv_trade_amount)
    TextView mTradeAmount;
    @BindView(R.id.sub_main_fre)
    SwipeRefreshLayout mSwipeLayout;
    /**
     * Banner entries read from the cache in initViews, refilled by bannerObserver and indexed by
     * carousel position in the click listener, so all three must agree on order.
     */
    private ArrayList<ADInfo> IMAinfos = new ArrayList<>();

    private String event_id = "main_page";

    @Override
    public int layoutResId() {
        return R.layout.sub_main;
    }

    /**
     * Runs at the end of initViews, after JPush is initialised, so the registration id read here
     * can already be available.
     */
    protected void initData() {
        double versionCode = 0;
        // Takes the first three characters of the release string, e.g. "8.1.0" gives "8.1" → 8.1
        // and "12.1" gives "12." → 12.0; "9" or "10" are too short, substring throws, and
        // versionCode stays 0.
        try {
            versionCode = Double.parseDouble(Build.VERSION.RELEASE
                    .substring(0, 3));
        } catch (RuntimeException e) {
            // 版本号不是 x.y 形式（如 "9"、"10"）
        }
        A.i("UISubMain------系统版本号------" + Build.VERSION.RELEASE
                + "-----" + versionCode);

        Devcode.setDevCode("YOUR_DEV_CODE");
        // 获取图片路径
        getImagePath();
        // 保存 JPush 注册ID
        if (!TextUtils.isEmpty(JPushInterface.getRegistrationID(this))) {
            A.i("jpush id----->" + JPushInterface.getRegistrationID(this));
            // Saved before registerMsgCenter runs, because that method reads the id back from
            // AppContext and returns early when it is empty.
            AppContext.setJpushRegistionId(this,
                    JPushInterface.getRegistrationID(this));
        }
        registerMsgCenter();

    }

    @Override
    public void initViews() {
        // 初始化jpush服务
        JPushInterface.setDebugMode(true);
        // Must run before initData, which asks JPush for the registration id.
        JPushInterface.init(this);

        AppManager.getInstance().putActivity(this);
        Tools.getinte(UISubMain.this);
        // 设置标题文字
        setTitle(getResources().getString(R.string.tab_pay_card));
        mLeftBtn.setVisibility(View.GONE);
        mIvMsg.setVisibility(View.VISIBLE);
        mIvMsg.setImageDrawable(getResources().getDrawable(
                R.drawable.message_no_point));


        // Queues CHECK_UPDATE_3000, which handleMessage turns into checkUpdate; the handler field
        // is already built here because field initialisers run at construction.
        UIHelper.sendMsgToHandler(handler, CHECK_UPDATE_3000, 0, 0);
        // 设置下拉刷新的触发距离
        ViewTreeObserver vto = mSwipeLayout.getViewTreeObserver();
        // Waits for the first layout, when the parent height is known, to size the pull distance.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Smaller of 60% of the parent height and 200dp, e.g. a parent of 800px at density
                // 2 gives min(480, 400) = 400px.
                Float mDistanceToTriggerSync = Math.min(
                        ((View) mSwipeLayout.getParent()).getHeight() * 0.6f, 200 * metrics.density);
                try {
                    // The distance is set on a private SwipeRefreshLayout field by reflection; any
                    // failure is swallowed and the view keeps its default distance.
                    Field field = SwipeRefreshLayout.class.getDeclaredField("mDistanceToTriggerSync");
                    field.setAccessible(true);
                    field.setFloat(mSwipeLayout, mDistanceToTriggerSync);
                } catch (Exception e) {
                }
                ViewTreeObserver obs = mSwipeLayout.getViewTreeObserver();
                // Removed after the first call so the distance is computed only once.
                obs.removeGlobalOnLayoutListener(this);
            }
        });
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        try {
            // Cached banner list from an earlier session; if conversion throws, the assignment is
            // skipped and IMAinfos stays the empty list.
            IMAinfos = (ArrayList<ADInfo>) Tools.String2SceneList(AppContext
                    .getImaList());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no cached entries the carousel stays unbound until bannerObserver binds a fresh
        // list.
        if (IMAinfos != null && IMAinfos.size() > 0) {
            // 初始化图片数据
            mBannerView.setImageResources(
                    IMAinfos, mAdCycleViewListener);
        }

        // Called last so the views and listeners above are set up before any request returns.
        initData();
    }

    /**
     * 检测版本更新
     */
    public void checkUpdate() {
        SimpleObserver<JSONEntity<AppUpdate>> observer = new SimpleObserver<JSONEntity<AppUpdate>>() {
            @Override
            public void onParse(JSONEntity<AppUpdate> response) {
                // A null response queues nothing, so neither the success nor the failure path
                // runs.
                if (response != null) {
                    if (!TextUtils.isEmpty(response.getCode()) && response.getCode().equals("00")) {
                        // 更新服务电话
                        AppContext.setServiceNum(UISubMain.this, response.getData().serviceNumber);
                        // Code "00" stores the service number, then hands the update info to the
                        // handler, which calls handleUpdateResult.
                        UIHelper.sendMsgToHandler(handler, CHECK_UPDATE_SUCC, response.getData());
                    } else if (!TextUtils.isEmpty(response.getCode()) && TextUtils.equals(response.getCode(), "9999")) {
                        Tools.reLogin(UISubMain.this);
                    } else {
                        // Any other non-empty code besides "9999", and an empty code, counts as a
                        // failed check.
                        UIHelper.sendMsgToHandler(handler, CHECK_UPDATE_FAIL);
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                A.e("检测更新异常——————————TimeOutException" + e);
                if (e instanceof TimeOutException) {
                    A.e("检测更新异常——————————TimeOutException" + e);
                    UIHelper.sendMsgToHandler(handler, CHECK_UPDATE_FAIL);
                } else {
                    A.e("检测更新异常——————————other" + e);
                    UIHelper.sendMsgToHandler(handler, CHECK_UPDATE_FAIL);
                }
                System.out.println(e.toString());
            }

        };
        CardInfoModel.getInstance().checkUpdate(observer);
    }

    /**
     * 更新处理
     */
    private void handleUpdateResult(AppUpdate result) {
        A.i("更新结果处理！");
        // Only hasNew "1" or "0" is acted on; "1" opens Update, forced or optional by isFocus, and
        // any other isFocus value does nothing.
        if ("1".equals(result.hasNew)) {
            // 如果是强制更新
            if ("1".equals(result.isFocus)) {
                // Forced update records time 0 and opens Update with isForce true, the result
                // object and the download path.
                AppContext.setAppUpdateTime(UISubMain.this, 0);
                Intent intent = new Intent(UISubMain.this, Update.class);
                intent.putExtra("isForce", true);
                intent.putExtra("result", result);
                intent.putExtra("URL", result.filePath);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if ("0".equals(result.isFocus)) {
                // Optional update records the current time before opening Update with isForce
                // false.
                AppContext.setAppUpdateTime(UISubMain.this,
                        System.currentTimeMillis());
                Intent intent = new Intent(UISubMain.this, Update.class);
                intent.putExtra("isForce", false);
                intent.putExtra("result", result);
                intent.putExtra("URL", result.filePath);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        } else if ("0".equals(result.hasNew)) {
            // No new version: records the time and queues the notice fetch; this and onResume are
            // the only places that post GET_NOTI_DELAYED_3000.
            AppContext.setAppUpdateTime(UISubMain.this,
                    System.currentTimeMillis());
            UIHelper.sendMsgToHandler(handler, GET_NOTI_DELAYED_3000, 0, 3000);
        }
    }

    /**
     * 获取公告信息
     */
    private void fetchNotice() {
        CardInfoModel.getInstance().getBulletInList(mGetListObserver);
    }


    @Override
    @OnClick({R.id.iv_header_right_btn,
            R.id.tv_get_amount_record,
            R.id.tv_settle_amount_record})
    public void onClick(View v) {
        // Each button logs a statistics event through Tools.figureCount before opening its record
        // screen.
        switch (v.getId()) {
            case R.id.iv_header_right_btn:// 消息
                Tools.figureCount(UISubMain.this,
                        "check_msg_record");
                startActivity(new Intent(UISubMain.this, UIMsgCenterList.class));
                break;

            case R.id.tv_get_amount_record://  提现记录
                Tools.figureCount(UISubMain.this,
                        "check_trade_record");
                startActivity(new Intent(UISubMain.this, UITradeRecord.class));
                break;
            case R.id.tv_settle_amount_record:
                Tools.figureCount(UISubMain.this,
                        "check_settle_record");
                startActivity(new Intent(UISubMain.this, UISettleRecord.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen, and the key is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        Tools.figureCount(UISubMain.this,
                "pull_refresh_main");

        // Offline, the spinner is stopped here because no observer will stop it; online,
        // tradeObserver.onError and settleObserver's completion or error stop it.
        if (!Tools.isNetAvail(this)) {
            Tools.toastNoNetWork(this);
            mSwipeLayout.setRefreshing(false);
        } else {
            getTradeAmount();
            getSettleAmount();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        A.i("resume---resume---resume!!!12");

        // Either flag queues a notice fetch; only isNtf is cleared here, and isCancleUpdate is
        // left as it was.
        if (AppContext.isNtf || AppContext.isCancleUpdate) {
            AppContext.isNtf = false;
            UIHelper.sendMsgToHandler(handler, GET_NOTI_DELAYED_3000, 0, 3000);
            A.i("resume---resume---resume!!!");
        }

        A.i("进入onResume-----------进入onResume");
        // 友盟
        MobclickAgent.onPageStart(getLocalClassName());
        MobclickAgent.onResume(this);

        Tools.figureCount(UISubMain.this, "enter_main_page");

        // jpush
        JPushInterface.onResume(this);

        // 刷新数据
        onRefresh();
        // newMsgAcount is set by mGetListObserver from the last notice list, so the icon reflects
        // the count from the most recent fetch.
        if (AppContext.newMsgAcount > 0) {
            mIvMsg.setImageDrawable(getResources().getDrawable(
                    R.drawable.message_red_point));
        } else {
            mIvMsg.setImageDrawable(getResources().getDrawable(
                    R.drawable.message_no_point));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        A.i("onnewIntent -------    ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any spinner still running when the screen leaves the foreground.
        mSwipeLayout.setRefreshing(false);

        // 友盟
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);

        // jpush
        JPushInterface.onPause(this);
    }

    /**
     * 获取轮播图片
     */
    private void getImagePath() {
        // Offline only shows a toast; the carousel keeps whatever initViews bound from the cache.
        if (!Tools.isNetAvail(UISubMain.this)) {
            Tools.toastNoNetWork(UISubMain.this);
        } else {
            CardInfoModel.getInstance().getAdInfo(bannerObserver);
        }
    }

    /**
     * 获取提现额
     */
    private void getTradeAmount() {
        if (!Tools.isNetAvail(UISubMain.this)) {
            Tools.toastNoNetWork(UISubMain.this);
        } else {
            // Both amount requests repeat the network check, so offline each shows its own toast.
            CardInfoModel.getInstance().getTradeAmount("", "", "",
                    tradeObserver);
        }
    }

    /**
     * 获取结算额
     */
    private void getSettleAmount() {
        if (!Tools.isNetAvail(UISubMain.this)) {
            Tools.toastNoNetWork(UISubMain.this);
        } else {
            CardInfoModel.getInstance().getSettleAmount("", settleObserver);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 注册消息中心
     */
    private void registerMsgCenter() {
        // Skipped once a registration has been stored as "success"; mRegisterObserver stores "" on
        // failure, so a later initData tries again.
        if (!TextUtils.equals(AppContext.getMsgCenterRegisterJpushState(), "success")) {// 未成功
            if (!Tools.isNetAvail(UISubMain.this)) {
                Tools.toastNoNetWork(UISubMain.this);
            } else {
                // With no JPush id yet, it returns quietly and shows no message.
                if (TextUtils.isEmpty(AppContext.getJpushRegistionId())) {
                    return;
                }
                A.i("getJpushRegistionId" + AppContext.getJpushRegistionId());
                // With no customer number, the user sees a notice and no request is sent.
                if (TextUtils.isEmpty(AppContext.getCustomerNo())) {
                    Tools.showNotify(UISubMain.this, "用户编号为空");
                    return;
                }
                MessageModel.getInstance().register(AppContext.getJpushRegistionId(), mRegisterObserver);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending update and notice messages so they do not run after the screen is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * handle msg
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first closes any progress dialog, whatever its code.
            Tools.closeDialog();
            A.e("handleMessage-----closeDialog");
            switch (msg.what) {
                case CHECK_UPDATE_3000:
                    checkUpdate();
                    break;
                case CHECK_UPDATE_SUCC:
                    A.i("更新检测成功 ！！");
                    AppUpdate result = (AppUpdate) msg.obj;
                    handleUpdateResult(result);
                    break;
                case CHECK_UPDATE_FAIL:
                    // A failed check records update time 0 and tells the user.
                    AppContext.setAppUpdateTime(UISubMain.this, 0);
                    Tools.showNotify(UISubMain.this, "检查更新出错");
                    break;
                case GET_NOTI_DELAYED_3000:
                    fetchNotice();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 获取公告信息回调
     */
    private SimpleObserver<JSONEntity<NoticeResult>> mGetListObserver = new SimpleObserver<JSONEntity<NoticeResult>>() {


        @Override
        public void onParse(JSONEntity<NoticeResult> result) {
            // An empty or missing code is ignored; "00" handles the list and "9999" forces a new
            // login.
            if (result == null || TextUtils.isEmpty(result.getCode())) {
                return;
            }
            if (TextUtils.equals(result.getCode(), "00")) {// 成功
                ArrayList<String> urls = new ArrayList<String>();
                if (result.getContent() != null) {
                    List<NoticeVO> noticeLists = result.getContent().list;
                    // The notice count drives newMsgAcount and the red dot, e.g. two notices →
                    // count 2 and the red icon; an empty list sets the count to 0 but leaves the
                    // icon as it was.
                    if (noticeLists != null && noticeLists.size() > 0) {
                        AppContext.newMsgAcount = noticeLists.size();
                        mIvMsg.setImageDrawable(getResources().getDrawable(
                                R.drawable.message_red_point));
                    } else {
                        AppContext.newMsgAcount = 0;
                    }
                    if (noticeLists != null) {
                        // Collects the url of each notice and opens the notice screen only when at
                        // least one was collected.
                        for (NoticeVO vo : noticeLists) {
                            urls.add(vo.url);
                        }
                        if (urls.size() > 0) {
                            Intent intent = new Intent(UISubMain.this,
                                    UIAppGongGaoMessageShow.class);
                            intent.putStringArrayListExtra("urls", urls);
                            startActivity(intent);
                        }
                    }
                }
            } else if (TextUtils.equals(result.getCode(), "9999")) {
                Tools.reLogin(UISubMain.this);
            }

        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            Tools.showNotify(getApplicationContext(), e.getMessage());
        }
    };

    /**
     * 获取轮播图片回调
     */
    private SimpleObserver<JSONEntity<ImageBean>> bannerObserver = new SimpleObserver<JSONEntity<ImageBean>>() {

        @Override
        public void onParse(JSONEntity<ImageBean> response) {
            // An empty or missing code is ignored; other codes besides "00" and "9999" post
            // message -1100 with returnMsg on EventBus.
            if (response == null || TextUtils.isEmpty(response.getCode())) {
                return;
            }
            if (TextUtils.equals(response.getCode(), "00")) {// 成功
                // A non-empty banner list replaces IMAinfos, each entry keeping btnUrl as the
                // image and linkUrl as the click target; an empty list keeps the cached entries,
                // which are still saved and rebound below.
                if (response.getData().banner != null && response.getData().banner.size() > 0) {
                    ArrayList<BannerBean> list = response.getData().banner;
                    if (list != null && list.size() > 0) {
                        IMAinfos.clear();
                        for (int i = 0; i < list.size(); i++) {
                            BannerBean bannerBean = list.get(i);
                            ADInfo info = new ADInfo();
                            info.setUrl(bannerBean.btnUrl);
                            info.setGgURL(bannerBean.linkUrl);
                            IMAinfos.add(info);
                        }
                    }
                }
                // The list is persisted before the view is rebound, so it can be shown from cache
                // on the next launch. An IOException while saving still rebinds the view.
                try {
                    if (IMAinfos != null && IMAinfos.size() > 0) {
                        AppContext.setImaList(UISubMain.this,
                                IMAinfos);
                        // 初始化图片数据
                        mBannerView.setImageResources(IMAinfos,
                                mAdCycleViewListener);
                    }
                } catch (IOException e) {
                    mBannerView.setImageResources(IMAinfos, mAdCycleViewListener);
                }
            } else if (TextUtils.equals(response.getCode(), "9999")) {
                Tools.reLogin(UISubMain.this);
            } else {
                A.e("fail");
                EventBus.getDefault().post(UIHelper.obtainMsg(-1100, response.returnMsg));
            }
        }

        @Override
        public void onError(Throwable e) {
            A.e(e.toString());
        }
    };

    /**
     * 获取提现额回调
     */
    private SimpleObserver<JSONEntity<TradeAmountBean>> tradeObserver = new SimpleObserver<JSONEntity<TradeAmountBean>>() {

        @Override
        public void onParse(JSONEntity<TradeAmountBean> response) {
            // Closes any progress dialog even when the response is then ignored.
            Tools.closeDialog();
            A.e("获取信息返回---");
            if (response == null || TextUtils.isEmpty(response.getCode())) {
                return;
            }
            if (TextUtils.equals(response.getCode(), "00")) {// 成功
                A.i(" success");
                String tradeAmount = response.getData().amountCount;
                // The amount is shown with the yuan suffix, e.g. "12.50" → "12.50元".
                mTradeAmount.setText(tradeAmount + "元");
            } else if (TextUtils.equals(response.getCode(), "9999")) {
                Tools.reLogin(UISubMain.this);
            }

        }

        @Override
        public void onError(Throwable e) {
            // Only the error path stops the spinner here; settleObserver stops it on completion.
            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);
            }
        }
    };
    /**
     * 获取结算额回调
     */
    private SimpleObserver<JSONEntity<SettleAmountBean>> settleObserver = new SimpleObserver<JSONEntity<SettleAmountBean>>() {

        @Override
        public void onParse(JSONEntity<SettleAmountBean> response) {
            Tools.closeDialog();
            A.e("获取信息返回---");
            if (response == null || TextUtils.isEmpty(response.getCode())) {
                return;
            }
            if (TextUtils.equals(response.getCode(), "00")) {// 成功
                A.i(" success");
                String settleAmount = response.getData().settleAmount;
                mSellteAmount.setText(settleAmount + "元");
            } else if (TextUtils.equals(response.getCode(), "9999")) {
                Tools.reLogin(UISubMain.this);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);
            }
        }

        @Override
        public void onCompleted() {
            // Completion of the settle request ends the pull-to-refresh started in onRefresh.
            super.onCompleted();
            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);
            }
        }
    };
    /**
     * 轮播图点击回调
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        // Holds the last built link; it is overwritten on each click.
        private String urlcm;

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            A.i("onImageClick----" + position);
            Tools.figureCount(UISubMain.this, "banner_item_click");
            // 跳转
            try {
                // Ignores clicks whose position is past the end of IMAinfos, e.g. after the list
                // was replaced with fewer entries.
                if (IMAinfos != null && IMAinfos.size() > position) {
                    urlcm = IMAinfos.get(position).getGgURL();
                    if (!TextUtils.isEmpty(urlcm)) {
                        // Appends the customer number as both customerNo and openId, source=APP
                        // and a value from Tools.getRandom(4), using "?" when the link has no
                        // query yet and "&" otherwise; e.g. "page" becomes "page?customerNo=…".
                        if (!urlcm.contains("?")) {
                            urlcm = urlcm
                                    + "?customerNo="
                                    + AppContext.getCustomerNo() + "&openId="
                                    + AppContext.getCustomerNo()
                                    + "&source=APP&v=" + Tools.getRandom(4);
                        } else {
                            urlcm = urlcm
                                    + "&customerNo="
                                    + AppContext.getCustomerNo() + "&openId="
                                    + AppContext.getCustomerNo()
                                    + "&source=APP&v=" + Tools.getRandom(4);
                        }
                        // 设置跳转
                        Intent intent = new Intent(UISubMain.this, UIADWebShow.class);
                        intent.putExtra("url", urlcm);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                A.e("tiao zhuan err" + e.getMessage());
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Images for the carousel are loaded through the Universal Image Loader singleton.
            ImageLoader.getInstance().displayImage(imageURL, imageView);// 将ImageView传过去
        }
    };

    /**
     * 注册消息中心回调
     */
    private SimpleObserver<MsgCenterRegisterJPushBean> mRegisterObserver = new SimpleObserver<MsgCenterRegisterJPushBean>() {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Failures are only logged; the stored state is left unchanged, so the next initData
            // retries.
            if (!TextUtils.isEmpty(e.toString())) {
                A.e("msg center register,failed:", e);
            }
        }

        @Override
        public void onParse(MsgCenterRegisterJPushBean response) {
            if (response == null || TextUtils.isEmpty(response.code)) {
                return;
            }
            // Success here is code "0000", unlike the "00" used by the other replies; only that
            // code stores "success".
            if (TextUtils.equals(response.code, "0000")) {// 成功
                A.i("msg center register Jpush success");
                AppContext.setMsgCenterRegisterJpushState(UISubMain.this,
                        "success");
            } else {
                A.e("msg center register Jpush fail");
                AppContext.setMsgCenterRegisterJpushState(UISubMain.this, "");
            }
        }
    };

}
