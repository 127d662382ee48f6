/*
 * Holds the app-wide state as static fields of the Application. onCreate records the context,
 * registers AppManager for activity tracking, picks the server base URLs, loads the session from
 * the "servicecentre" preferences and starts the logger, image loader and HttpDns. Each session
 * setter writes the in-memory field and then the preference key of the same name, so the getters
 * need no disk read and the value survives a restart. The three API getters build their Retrofit
 * clients lazily from the bases chosen in onCreate and keep them, so the bases must be set before
 * the first call.
 */
package com.zenvito.servicecentre;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.logger.Logger;
import com.zenvito.servicecentre.api.CommonAPI;
import com.zenvito.servicecentre.convert.StringConverterFactory;
import com.zenvito.servicecentre.model.MesAPI;
import com.zenvito.servicecentre.utils.Tools;
import com.zenvito.servicecentre.utils.vo.MyDebitCardRes;
import com.zenvito.servicecentre.utils.vo.NaviPage;
import com.zenvito.servicecentre.widget.ADInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * The application: the session kept in SharedPreferences behind static getters and setters, the
 * in-memory state the screens share, the thread pool and the HTTP clients.
 *
 * The system property "servicecentre.server" (for example http://127.0.0.1:8080/) points every
 * base URL at that server; without it the built-in addresses stay.
 */
public class AppContext extends Application {
    public static Context appContext;
    /**
     * Three worker threads are shared by the whole app; extra tasks wait in the pool's queue.
     */
    public static ExecutorService mPool = Executors.newFixedThreadPool(3);
    public static HttpDnsService httpdns;

    /** Addresses resolved through HttpDns by HttpDnsNetworkStateReceiver. */
    public static String LEFU_WEBSITE = "";
    public static String LEFU_WEBSITE_SPARE_1 = "";
    public static String LEFU_WEBSITE_SPARE_2 = "";
    public static String LEFU_LETOU = "";

    public static NaviPage whichPage = NaviPage.MAIN;
    public static boolean isFirstIn;
    public static boolean isNtf;
    public static boolean isCancleUpdate;
    public static boolean IS_RESUME;
    public static boolean TRADE_IS_FLASH;
    public static boolean TRADE_IS_LOARMORE;
    public static String isFromBrowser;
    public static String latitude = "";
    public static String longitude = "";
    public static String idCardNo;
    public static int newMsgAcount;
    /**
     * Held only in memory and cleared by logout, like idCardNo and newMsgAcount.
     */
    public static byte[] mPackageByteArray;
    public static MyDebitCardRes mTraceMyDebitCardRes;

    /** Session values, loaded from the preferences in onCreate. */
    public static String customerNo = "";
    private static String customerName = "";
    private static String userName = "";
    private static String verifyCode = "";
    private static String identifyKey = "";
    private static String custType = "";
    private static boolean loginStatus;
    private static String devUniqueID = "";
    private static int displayWidth;
    private static int displayHeight;
    private static String jpushRegistionId = "";
    private static String msgCenterRegisterJpushState = "";
    private static String serviceNum = "";
    private static String imaList = "";

    /**
     * Base URLs of the message and mes clients, set in onCreate before any client is built.
     */
    private static String messageBase;
    private static String mesBase;
    private static CommonAPI cardInfoAPI;
    private static CommonAPI messageAPI;
    private static MesAPI mesAPI;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because prefs(), which loadSession calls, reads appContext and would fail on
        // null before this line.
        appContext = this;
        registerActivityLifecycleCallbacks(AppManager.getInstance());
        String server = System.getProperty("servicecentre.server");
        if (server != null && server.length() > 0) {
            if (!server.endsWith("/")) {
                server = server + "/";
            }
            A.CARD_INFO = server;
            messageBase = server;
            mesBase = server;
            A.LEFU_WEBSITE = new String[]{server.substring(0, server.length() - 1)};
        } else {
            // Without the property, the two bases point at the first and second configured
            // domains, and the website list holds all three domains in order; getCustomerApp
            // returns the first.
            messageBase = "https://" + AppConfig.leFuDomain1 + "/";
            mesBase = "https://" + AppConfig.leFuDomain2 + "/";
            A.LEFU_WEBSITE = new String[]{"https://" + AppConfig.leFuDomain1,
                    "https://" + AppConfig.leFuDomain2, "https://" + AppConfig.leFuDomain3};
        }
        // Runs after appContext is set; missing keys load as empty strings, false or 0.
        loadSession();
        Logger.init(A.T);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        httpdns = new HttpDnsService();
    }

    private static SharedPreferences prefs() {
        // Uses the same file and private mode as save, so loadSession reads back what the setters
        // wrote.
        return appContext.getSharedPreferences("servicecentre", Context.MODE_PRIVATE);
    }

    private static void loadSession() {
        SharedPreferences sp = prefs();
        customerNo = sp.getString("customerNo", "");
        customerName = sp.getString("customerName", "");
        userName = sp.getString("userName", "");
        verifyCode = sp.getString("verifyCode", "");
        identifyKey = sp.getString("identifyKey", "");
        custType = sp.getString("custType", "");
        loginStatus = sp.getBoolean("loginStatus", false);
        devUniqueID = sp.getString("devUniqueID", "");
        displayWidth = sp.getInt("displayWidth", 0);
        displayHeight = sp.getInt("displayHeight", 0);
        jpushRegistionId = sp.getString("jpushRegistionId", "");
        msgCenterRegisterJpushState = sp.getString("msgCenterRegisterJpushState", "");
        serviceNum = sp.getString("serviceNum", "");
        imaList = sp.getString("imaList", "");
    }

    /**
     * Picks the editor method from the value's runtime type: Boolean, Integer and Long keep their
     * type, anything else is stored through toString, and null is stored as "". apply writes in
     * the background, which is why every setter updates its static field first, so the getters see
     * the new value at once.
     */
    private static void save(Context ctx, String key, Object value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("servicecentre", Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? "" : value.toString());
        }
        editor.apply();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Each client gets its own OkHttpClient with connect, read and write timeouts of A.TIMEOUT
     * milliseconds. String replies come from StringConverterFactory, and the RxJava adapter lets
     * API methods return Observables.
     */
    private static Retrofit retrofit(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(A.TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(A.TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(A.TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * synchronized so that calls from several threads build only one client. The first call fixes
     * the base, and a later change of A.CARD_INFO does not reach that client.
     */
    public static synchronized CommonAPI getCardInfoAPI() {
        if (cardInfoAPI == null) {
            cardInfoAPI = retrofit(A.CARD_INFO).create(CommonAPI.class);
        }
        return cardInfoAPI;
    }

    public static synchronized CommonAPI getMessageAPI() {
        if (messageAPI == null) {
            messageAPI = retrofit(messageBase).create(CommonAPI.class);
        }
        return messageAPI;
    }

    /** The mobile extra-server shares the message centre's client. */
    public static CommonAPI getMobileEsAPI() {
        // Returns the same cached instance as getMessageAPI, so both share one client and one
        // base.
        return getMessageAPI();
    }

    public static synchronized MesAPI getMeForMesAPI() {
        if (mesAPI == null) {
            mesAPI = retrofit(mesBase).create(MesAPI.class);
        }
        return mesAPI;
    }

    /** The site the LOGINKEY cookie is written for. */
    public static String getCustomerApp() {
        // onCreate fills the list with at least one entry in both branches, so index 0 exists once
        // the app has started.
        return A.LEFU_WEBSITE[0];
    }

    public static String getCustomerNo() {
        // customerNo is public and can be set to null directly, so this getter maps null to "".
        return orEmpty(customerNo);
    }

    public static void setCustomerNo(Context ctx, String value) {
        // Like the other string setters, it turns null into "" before both the field and the
        // preference are written.
        customerNo = orEmpty(value);
        save(ctx, "customerNo", customerNo);
    }

    public static String getCustomerName() {
        return customerName;
    }

    public static void setCustomerName(Context ctx, String value) {
        customerName = orEmpty(value);
        save(ctx, "customerName", customerName);
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUerName(Context ctx, String value) {
        userName = orEmpty(value);
        save(ctx, "userName", userName);
    }

    public static String getVerifyCode() {
        return verifyCode;
    }

    public static void setVerifyCode(Context ctx, String value) {
        verifyCode = orEmpty(value);
        save(ctx, "verifyCode", verifyCode);
    }

    public static String getIdentifyKey() {
        return identifyKey;
    }

    public static void setIdentifyKey(Context ctx, String value) {
        identifyKey = orEmpty(value);
        save(ctx, "identifyKey", identifyKey);
    }

    /** The login key the message centre, cookies and web pages send is the session's identify key. */
    public static String getLoginKey() {
        // Both login-key getters return the identify key, so setIdentifyKey and logout change them
        // too.
        return identifyKey;
    }

    public static String getLtLoginKey() {
        return identifyKey;
    }

    public static void setCustType(Context ctx, String value) {
        custType = orEmpty(value);
        save(ctx, "custType", custType);
    }

    public static boolean isLoginStatus() {
        return loginStatus;
    }

    public static void setLoginStatus(Context ctx, boolean value) {
        loginStatus = value;
        save(ctx, "loginStatus", value);
    }

    public static String getDevUniqueID() {
        return devUniqueID;
    }

    public static void setDevUniqueID(Context ctx, String value) {
        devUniqueID = orEmpty(value);
        save(ctx, "devUniqueID", devUniqueID);
    }

    public static int getDisplayWidth() {
        return displayWidth;
    }

    public static void setDisplayWidth(Context ctx, int value) {
        displayWidth = value;
        save(ctx, "displayWidth", value);
    }

    public static int getDisplayHeight() {
        return displayHeight;
    }

    public static void setDisplayHeight(Context ctx, int value) {
        displayHeight = value;
        save(ctx, "displayHeight", value);
    }

    public static String getJpushRegistionId() {
        return jpushRegistionId;
    }

    public static void setJpushRegistionId(Context ctx, String value) {
        jpushRegistionId = orEmpty(value);
        save(ctx, "jpushRegistionId", jpushRegistionId);
    }

    public static String getMsgCenterRegisterJpushState() {
        return msgCenterRegisterJpushState;
    }

    public static void setMsgCenterRegisterJpushState(Context ctx, String value) {
        msgCenterRegisterJpushState = orEmpty(value);
        save(ctx, "msgCenterRegisterJpushState", msgCenterRegisterJpushState);
    }

    public static String getServiceNum() {
        return serviceNum;
    }

    public static void setServiceNum(Context ctx, String value) {
        serviceNum = orEmpty(value);
        save(ctx, "serviceNum", serviceNum);
    }

    /**
     * This value and firstStart are written to the preferences only; no field or getter here reads
     * them back.
     */
    public static void setAppUpdateTime(Context ctx, long time) {
        save(ctx, "appUpdateTime", time);
    }

    public static void setFirstStart(Context ctx, boolean value) {
        save(ctx, "firstStart", value);
    }

    /** The banner list, serialized by Tools.SceneList2String. */
    public static String getImaList() {
        return imaList;
    }

    public static void setImaList(Context ctx, ArrayList<ADInfo> list) throws IOException {
        // If SceneList2String throws IOException, the exception reaches the caller before imaList
        // is saved.
        imaList = Tools.SceneList2String(list);
        save(ctx, "imaList", imaList);
    }

    /** Ends the session: the login state, keys, customer and the push registration with the message centre. */
    public static void logout(Context ctx) {
        // Clears the login flag, keys, customer data and push state both in memory and in the
        // preferences through the setters. The user name, device id, display size, push
        // registration id and service number stay as they are.
        setLoginStatus(ctx, false);
        setIdentifyKey(ctx, "");
        setVerifyCode(ctx, "");
        setCustType(ctx, "");
        setCustomerNo(ctx, "");
        setCustomerName(ctx, "");
        setMsgCenterRegisterJpushState(ctx, "");
        // These three live only in memory, so they are reset directly.
        idCardNo = null;
        mPackageByteArray = null;
        newMsgAcount = 0;
    }
}
