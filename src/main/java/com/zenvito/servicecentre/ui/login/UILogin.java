/*
 * Runs the phone-number login screen. The user types a phone number, asks the server for a
 * verification code, then submits phone and code to fetch the customers bound to that phone, which
 * are handed to UIChooseCustomer. Text watchers copy the two inputs into the phone and idenCode
 * fields, while the loginState bit mask drives whether the login button is enabled. A successful
 * code request starts a Handler countdown that disables the send button for about 60 seconds. On
 * start the screen also caches a device id and display size in AppContext and, once permission is
 * granted, takes one AMap location fix whose coordinates are stored in AppContext.
 */
package com.zenvito.servicecentre.ui.login;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zenvito.okhttp.responseBean.CustomerBean;
import com.zenvito.okhttp.responseBean.JSONEntity;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.A;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.R;
import com.zenvito.servicecentre.base.BaseActivity;
import com.zenvito.servicecentre.model.CardInfoModel;
import com.zenvito.servicecentre.ui.UIADWebShow;
import com.zenvito.servicecentre.utils.GenerateDeviceUniqueID;
import com.zenvito.servicecentre.utils.MPermissionUtils;
import com.zenvito.servicecentre.utils.Tools;
import com.zenvito.servicecentre.widget.ExpandableEditText;
import com.zenvito.servicecentre.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;

public class UILogin extends BaseActivity {
    @BindView(R.id.iv_logo)
    View mIvLogo;

    @BindView(R.id.tv_header_left_btn)
    View mView;

    @BindView(R.id.tv_login)
    TextView mTvLogin;

    @BindView(R.id.ll_login_root)
    LinearLayout mLlRoot;

    @BindView(R.id.et_verify_code)
    ExpandableEditText mVerifyCode;

    @BindView(R.id.et_login_name)
    ExpandableEditText mEtLoginName;

    @BindView(R.id.rl_send_code)
    RelativeLayout mSendVerifyCode;

    @BindView(R.id.tv_send_verifycode)
    TextView mTvSendVerifyCode;

    /**
     * True while a send-code request is in flight; onClick refuses another request until the
     * observer's onParse or onError clears it.
     */
    private boolean isSending;
    private static final int COUNT_DOWN = 1;

    /**
     * Drives the resend countdown: each COUNT_DOWN message lowers mCount by one, shows it as the
     * button label and posts the next message one second later, so the send button stays disabled
     * until a message finds mCount at zero, which restores the button and resets mCount to 60.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_DOWN:
                    // Example: starting from 60 the first message shows 59 and the sixtieth shows
                    // 0, and the next one re-enables the button, roughly 60 seconds after the code
                    // was sent.
                    if (mCount == 0) {
                        mCount = 60;
                        mSendVerifyCode.setClickable(true);
                        mTvSendVerifyCode.setTextColor(getResources().getColor(R.color._4886FF));
                        mTvSendVerifyCode.setText(getString(R.string.t0_int_qp_get));
                    } else {
                        mCount -= 1;
                        mTvSendVerifyCode.setText(mCount + getString(R.string.t0_int_qp_rsend));
                        // The literal 1 is the same what value as COUNT_DOWN, so destroy() removes
                        // these delayed messages too.
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Seconds left before another code can be requested; it is 60 whenever no countdown is
     * running.
     */
    private int mCount = 60;
    /**
     * Handles the send-code reply: code "00" starts the countdown and greys out the button, any
     * other code shows the server message or a fixed fallback text, and a null response only
     * closes the dialog and clears isSending.
     */
    private SimpleObserver<JSONEntity> mSendCodeObserver = new SimpleObserver<JSONEntity>() {
        @Override
        public void onParse(JSONEntity response) {
            isSending = false;
            Tools.closeDialog();
            if (response != null) {
                if (!TextUtils.isEmpty(response.getCode())) {
                    if (TextUtils.equals("00", response.getCode())) {  //返回成功
                        Tools.showNotify(UILogin.this, getString(R.string.forgot_code_sent));
                        mSendVerifyCode.setClickable(false);
                        // Disabling clicks before the first countdown message stops the user from
                        // requesting a second code while the timer runs.
                        mHandler.sendEmptyMessage(COUNT_DOWN);
                        mTvSendVerifyCode.setTextColor(UILogin.this.getResources().getColor(R.color._999999));
                    } else {
                        Tools.showNotify(UILogin.this, TextUtils.isEmpty(response.getMsg()) ? "获取数据失败" : response.getMsg());
                    }
                } else {
                    Tools.showNotify(UILogin.this, "获取数据失败");
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Clearing the flag here lets the user retry after a network failure; without it every
            // later send-code tap would be rejected.
            isSending = false;
        }
    };

    /**
     * Handles the login reply: on code "00" it saves the phone and code in AppContext and opens
     * UIChooseCustomer with the returned customer list under the "list" extra; other codes show
     * the server message or the fallback text.
     */
    private SimpleObserver<JSONEntity<ArrayList<CustomerBean>>> mGetCustomerObserver = new SimpleObserver<JSONEntity<ArrayList<CustomerBean>>>() {
        @Override
        public void onParse(JSONEntity<ArrayList<CustomerBean>> response) {
            Tools.closeDialog();
            if (response != null) {
                if (!TextUtils.isEmpty(response.getCode())) {
                    if (TextUtils.equals("00", response.getCode())) { //返回成功
                        // phone and idenCode hold whatever the text watchers last copied from the
                        // inputs when this reply arrives.
                        AppContext.setUerName(UILogin.this, phone);
                        AppContext.setVerifyCode(UILogin.this, idenCode);
                        ArrayList<CustomerBean> list = response.getData();
                        Intent intent = new Intent(getBaseContext(), UIChooseCustomer.class);
                        intent.putExtra("list", list);
                        startActivity(intent);
                    } else {
                        Tools.showNotify(UILogin.this, TextUtils.isEmpty(response.getMsg()) ? "获取数据失败" : response.getMsg());
                    }
                } else {
                    Tools.showNotify(UILogin.this, "获取数据失败");
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
    };

    /**
     * Mirror of the verification-code input, set by the watcher added in initViews; null until the
     * user first types.
     */
    private String idenCode;

    @Override
    public int layoutResId() {
        return R.layout.activity_login;
    }

    private boolean flag;

    /**
     * Fills two AppContext caches. An empty stored device id triggers generating and saving a new
     * one, and a zero width or height triggers reading the default display's pixel size. If
     * generation throws, the error is logged and the id stays empty, so the next call tries again.
     */
    private void initDevUniqueID() {
        String devUniqueId = AppContext.getDevUniqueID();
        if ("".equals(devUniqueId)) {
            try {
                GenerateDeviceUniqueID uid = new GenerateDeviceUniqueID();
                devUniqueId = uid.uniqueId(this);
                AppContext.setDevUniqueID(this, devUniqueId);
                A.e(devUniqueId);
            } catch (Exception e) {
                A.e("appStart--initDevUniqueID--err===" + e);
            }
        }
        if (AppContext.getDisplayWidth() == 0 || AppContext.getDisplayHeight() == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            AppContext.setDisplayWidth(this, dm.widthPixels);
            AppContext.setDisplayHeight(this, dm.heightPixels);
        }

    }

    /**
     * Sets up the header, hooks the watchers that mirror the inputs into phone and idenCode, marks
     * the app as no longer on its first start, then requests location permission. These watchers
     * run alongside the onLoginNameChange and onLoginPwdChange handlers bound to the same inputs.
     */
    @Override
    public void initViews() {
        initDevUniqueID();
        mIvLogo.setVisibility(View.VISIBLE);
        mView.setVisibility(View.GONE);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText("登录");
        mEtLoginName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phone = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                idenCode = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        AppContext.setFirstStart(getBaseContext(), false);

        // Login starts disabled; only validLogin turns it back on, once loginState reaches 0x03.
        mTvLogin.setEnabled(false);
        requestPer();
    }

    /**
     * Shared click handler for the forgot-phone link, login button and send-code area; with no
     * network, each of them only shows a notice.
     */
    @OnClick({R.id.tv_forgot_phone, R.id.tv_login, R.id.rl_send_code})
    @Override
    public void onClick(final View view) {
        super.onClick(view);
        if (!Tools.isNetAvail(this)) {
            Tools.showNotify(this, getResources().getString(R.string.network_unused));
        } else {
            switch (view.getId()) {
                case R.id.tv_forgot_phone:
                    Tools.figureCount(this, "change_phone_no");
                    // Opens the phone-change help page in UIADWebShow, with fromlogin telling that
                    // screen it was opened from here.
                    String url = "https://cache.service-portal.example/wx-resource/html/login/forgetTelNum.html?source=APP";
                    Intent intent = new Intent(getBaseContext(), UIADWebShow.class);
                    intent.putExtra("url", url);
                    intent.putExtra("fromlogin", true);
                    startActivity(intent);
                    break;
                case R.id.rl_send_code:
                    // Checks run in order: empty number, fewer than 11 characters, then a failed
                    // Tools.isPhone check or a request already in flight, the last two sharing one
                    // message.
                    if (TextUtils.isEmpty(phone)) {
                        Tools.showNotify(this, getString(R.string.fu_new_phone_err_tips1));
                        break;
                    }
                    if (phone.length() < 11) {
                        Tools.showNotify(this, getString(R.string.fu_new_phone_err_tips));
                        break;
                    }
                    if (!Tools.isPhone(phone) || isSending) {
                        Tools.showNotify(this, getString(R.string.forgot_phone_error));
                        break;
                    }
                    // Set before the request so that repeated taps during the network call fall
                    // into the isSending check above.
                    isSending = true;
                    Tools.showDialog(this);
                    Tools.figureCount(this, "get_verif_code");
                    CardInfoModel.getInstance().sendVerifyCode(phone, mSendCodeObserver);

                    break;
                case R.id.tv_login:
                    // Requires at least 11 characters of phone and 4 of code before calling
                    // getPosCustomer, whose reply goes to mGetCustomerObserver.
                    if (phone.length() < 11) {
                        Tools.showNotify(this, getString(R.string.fu_new_phone_err_tips));
                        break;
                    }
                    if (idenCode.length() < 4) {
                        Tools.showNotify(this, getString(R.string.fu_new_code_err_tips));
                        break;
                    }
                    if (!Tools.isNetAvail(this)) {
                        Tools.showNotify(this, getString(R.string.no_net_conn));
                        break;
                    }
                    Tools.showDialog(this);

                    Tools.figureCount(this, "login_choose_customer");
                    CardInfoModel.getInstance().getPosCustomer(phone, idenCode, mGetCustomerObserver);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mirror of the phone input, set by the watcher added in initViews; null until the user first
     * types.
     */
    private String phone;

    @OnTextChanged(value = R.id.et_login_name, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onLoginNameChange(CharSequence s, int start, int before, int count) {
        // Bit 0x01 stands for the phone field; the first argument is true when the field is now
        // empty.
        validLogin(TextUtils.isEmpty(s), 0x01);
    }

    @OnTextChanged(value = R.id.et_verify_code, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onLoginPwdChange(CharSequence s, int start, int before, int count) {
        validLogin(TextUtils.isEmpty(s), 0x02);
    }

    /**
     * Bit mask of filled inputs: 0x01 for the phone and 0x02 for the code; validLogin enables
     * login only at 0x03.
     */
    private int loginState = 0;

    // Login is enabled only when both the phone bit and the code bit are set
    private void validLogin(boolean flag, int bit) {
        mTvLogin.setEnabled((loginState = flag ? (loginState ^ bit) : (loginState | bit)) == 0x03);
    }

    /**
     * On API 23 and above, asks at runtime for fine location and phone-state permissions and
     * starts locating once they are granted; older versions start locating at once. If permission
     * is denied, no location is taken, and any exception is swallowed so the screen still opens.
     */
    private void requestPer() {
        try {
            //Android6.0需要动态获取权限
            if (Integer.valueOf(Build.VERSION.SDK_INT) >= 23) {
                //动态获取权限，Android 6.0 新特性，这里必须重写 Activity 的 onRequestPermissionsResult方法
                MPermissionUtils.requestPermissionsResult(UILogin.this, 1, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_PHONE_STATE}
                        , new MPermissionUtils.OnPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                startLocation();
                                A.i("open permission and gps success");
                            }

                            @Override
                            public void onPermissionDenied() {
                            }
                        });
            } else {
                startLocation();
            }

        } catch (Exception e) {
        }
    }

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private int locationCode = 1000000;
    private String locMsgErr = "999#";

    /**
     * Builds a fresh client on the application context, applies the one-shot options and starts
     * it; the fix arrives in locationListener, which also releases the client.
     */
    private void startLocation() {

        locationClient = new AMapLocationClient(this.getApplicationContext());

        locationOption = getDefaultOption();

        // 设置定位参数
        locationClient.setLocationOption(locationOption);

        // 设置定位监听
        locationClient.setLocationListener(locationListener);

        // 启动定位
        locationClient.startLocation();

    }

    /**
     * Options for a single high-accuracy fix with address lookup, a 30-second network timeout and
     * cached results allowed. setLocationProtocol is static, so HTTP applies to every AMap client
     * in the process, not only to this option object.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。在仅设备模式下无效
        mOption.setInterval(2000);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(true);//可选，设置是否等待wifi刷新，如果设置为true,会自动变为单次定位，持续定位时不要使用
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        return mOption;
    }

    /**
     * Has no null check; it is only reached from locationListener while the client still exists.
     */
    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    private void destroyLocation() {

        // The null check lets this run both from locationListener and from destroy() without
        // failing on the second call.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Receives the single fix: an error code of 0 means success, and the coordinates are stored in
     * AppContext as strings rounded to five decimals, so 31.2304163 becomes "31.23042".
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                if (location.getErrorCode() == 0) {
                    // Locale.US keeps the decimal point whatever the device's locale.
                    String latitude = String.format(Locale.US, "%.5f", location.getLatitude());
                    String longitude = String.format(Locale.US, "%.5f", location.getLongitude());
                    AppContext.latitude = latitude;
                    AppContext.longitude = longitude;
                }
            }
            // The client is stopped and released after every callback, success or error, so
            // startLocation yields at most one fix.
            stopLocation();
            destroyLocation();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwarding the result lets MPermissionUtils call the listener registered in requestPer;
        // without it, locating would never start after a grant.
        MPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Drops any pending countdown message so the handler does not touch views after teardown,
        // then releases the location client.
        mHandler.removeMessages(COUNT_DOWN);
        destroyLocation();
    }
}
