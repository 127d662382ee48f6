/*
 * Issues the merchant-service requests: login with verification codes, password reset, home-page
 * statistics, trade and settlement lists, messages, limits, feedback and face verification. Each
 * method fills a fresh string map with form values, often adding the current customer number from
 * AppContext. It passes that map, an endpoint path and the caller's observer to the inherited
 * doPost, or to doGet for getposCustLimit, and the response arrives through the observer. Callers
 * share one lazily created instance from getInstance.
 */
package com.zenvito.servicecentre.model;

import android.util.Base64;

import com.zenvito.okhttp.responseBean.AppUpdate;
import com.zenvito.okhttp.responseBean.CustomerBean;
import com.zenvito.okhttp.responseBean.CustomerLimitBean;
import com.zenvito.okhttp.responseBean.FaceInfoBean;
import com.zenvito.okhttp.responseBean.ImageBean;
import com.zenvito.okhttp.responseBean.JSONEntity;
import com.zenvito.okhttp.responseBean.LoginBean;
import com.zenvito.okhttp.responseBean.MsgItemBean;
import com.zenvito.okhttp.responseBean.NoticeResult;
import com.zenvito.okhttp.responseBean.OrderItemBean;
import com.zenvito.okhttp.responseBean.SettleAmountBean;
import com.zenvito.okhttp.responseBean.SettleItemBean;
import com.zenvito.okhttp.responseBean.TradeAmountBean;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.api.CommonAPI;
import com.zenvito.servicecentre.utils.vo.SelfHelpVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商服模块model
 */
public class CardInfoModel extends CommonModel {
    private static int urlFlag = 0;
    private static CardInfoModel INSTANCE = null;

    /**
     * Returns the card-info API held by AppContext; MessageModel overrides the same hook to return
     * the message API.
     */
    @Override
    public CommonAPI getCommonApi() {
        return AppContext.getCardInfoAPI();
    }


    /**
     * The first call creates the instance; later calls return that same object.
     */
    public static CardInfoModel getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CardInfoModel();
        }
        return INSTANCE;
    }

    /***
     * 发送验证码
     *
     * @param username     用户名
     * @param observer     回调observer
     */
    public void sendVerifyCode(String username, final SimpleObserver<JSONEntity> observer) {
        // Both verification-code requests send only the username and differ only in endpoint, one
        // for login and one for password recovery.
        final Map<String, String> params = new HashMap<>();
            params.put("username", username);
            doPost("login/loginSendIdenCode", params, observer);
    }

    /***
     * 找回密码时发送验证码
     *
     * @param username     用户名
     * @param observer     回调observer
     */
    public void sendFindPwdCode(String username, final SimpleObserver<JSONEntity<Object>> observer) {
        final Map<String, String> params = new HashMap<>();
        params.put("username", username);
        doPost("login/findPwdSendIdenCode", params, observer);
    }

    /***
     * 凭验证码重置密码
     *
     * @param username     用户名
     * @param idenCode     验证码
     * @param password     新密码
     * @param observer     回调observer
     */
    public void resetPassword(String username, String idenCode, String password, final SimpleObserver<JSONEntity> observer) {
        final Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("idenCode", idenCode);
        params.put("password", password);
        doPost("login/findPwdByIdenCode", params, observer);
    }

    /***
     *
     * @param username     用户名
     * @param idenCode     验证码
     * @param mGetCustomerObserver     回调observer
     */
    public void getPosCustomer(String username,String idenCode,final SimpleObserver<JSONEntity<ArrayList<CustomerBean>>> mGetCustomerObserver){
        final Map<String, String> params = new HashMap<>();
        // The code is passed in here, while login later reads it from AppContext instead.
        params.put("username", username);
        params.put("idenCode", idenCode);
        doPost("login/getPosCustomer", params, mGetCustomerObserver);
    }

    /***
     *
     * @param username     用户名
     * @param customerNo     客户编号
     * @param mLoginObserver  登录回调
     */
    public void login(String username,String customerNo,final SimpleObserver<JSONEntity<LoginBean>> mLoginObserver){
        final Map<String, String> params = new HashMap<>();
        params.put("username",username);
        params.put("customerNo", customerNo);
        // The verification code is read from AppContext, not passed in, so it must be stored there
        // before login is called; the push registration id is taken the same way.
        params.put("idenCode", AppContext.getVerifyCode());
        params.put("pushId",AppContext.getJpushRegistionId());
        // Coordinates are joined as "longitude,latitude"; for example, 121.47 and 31.23 give
        // "121.47,31.23".
        params.put("location",AppContext.longitude+","+AppContext.latitude);
        doPost("login/bindPhonePosByUsername", params, mLoginObserver);
    }

    /***
     * 获取登录状态，判断token是否失效
     *
     * @param observer     回调observer
     */
    public void getLoginState(final SimpleObserver<JSONEntity<LoginBean>> observer) {
        // The map stays empty, so this request carries no form values of its own.
        final Map<String, String> params = new HashMap<>();
        doPost("login/getPhoneLoginInfo",params,observer);
    }

    /***
     * 获取首页广告栏信息
     *
     * @param mLoginObserver     回调observer
     */
    public void getAdInfo(final SimpleObserver<JSONEntity<ImageBean>>  mLoginObserver){
        final Map<String, String> params = new HashMap<>();
        // Uses the same endpoint as getSelfHelpModel, but fixes the position to "SY" and the
        // customer to the logged-in one.
        params.put("customerNo",AppContext.getCustomerNo());
        params.put("position","SY");
        doPost("valueaddedService/getAPPSelfServiceList",params,mLoginObserver);
    }

    /***
     * 获取版本信息
     * @param mCheckObserver     回调observer
     */
    public void checkUpdate(final SimpleObserver<JSONEntity<AppUpdate>>  mCheckObserver){
        final Map<String, String> params = new HashMap<>();
        doPost("version/getLastVersion",params,mCheckObserver);
    }

    /***
     *
     * @param mGetListObserver     回调observer
     */
    public void getBulletInList(final SimpleObserver<JSONEntity<NoticeResult>> mGetListObserver){
        final  Map<String ,String> params = new HashMap<>();
        params.put("customerNo",AppContext.getCustomerNo());
        doPost("notice/queryUnreadBroad",params,mGetListObserver);
    }

    /***
     * 首页前月交易情况统计信息
     *
     * @param begindate     开始时间
     * @param enddate       结束时间
     * @param range         统计周期
     * @param mLoginObserver     回调observer
     */
    public void getTradeAmount(String begindate,String enddate,String range,final SimpleObserver<JSONEntity<TradeAmountBean>>  mLoginObserver){
        final Map<String, String> params = new HashMap<>();
        params.put("customerNo",AppContext.getCustomerNo());
        // The dates and range are sent as the caller's strings without any checking, so their
        // format must match what the server accepts.
        params.put("beginDate",begindate);
        params.put("endDate",enddate);
        params.put("range",range);
        doPost("trade/get0rderCountTwo",params,mLoginObserver);
    }

    /***
     * 首页结算款账单统计信息，总笔数，总金额
     *
     * @param begindate     开始时间
     * @param mSettleObserver     回调observer
     */
    public void getSettleAmount(String begindate,final SimpleObserver<JSONEntity<SettleAmountBean>>  mSettleObserver){
        final Map<String, String> params = new HashMap<>();
        params.put("customerNo",AppContext.getCustomerNo());
        // Only a begin date is sent for settlements, unlike getTradeAmount, which also sends an
        // end date and a range.
        params.put("beginDate",begindate);
        doPost("trade/getSettlebillCount",params,mSettleObserver);
    }

    /***
     * 详细交易记录列表
     *
     * @param currentPage     当前一页
     * @param begindate     开始时间
     * @param enddate       结束时间
     * @param mLoginObserver     回调observer
     */
    public void getTradeRecord(String currentPage,String begindate,String enddate,final SimpleObserver<JSONEntity<ArrayList<OrderItemBean>>>  mLoginObserver){
        final Map<String, String> params = new HashMap<>();
        params.put("customerNo",AppContext.getCustomerNo());
        // currentPage is a string, so callers convert the page number themselves; for example, "1"
        // for the first page.
        params.put("currentPage",currentPage);
        params.put("beginDate",begindate);
        params.put("endDate",enddate);
        doPost("trade/get0rderListTwo",params,mLoginObserver);
    }

    /***
     * 结算款列表
     *
     * @param currentPage     当前一页
     * @param begindate     开始时间
     * @param mLoginObserver     回调observer
     */
    public void getSettleRecord(String currentPage, String begindate, final SimpleObserver<JSONEntity<ArrayList<SettleItemBean>>>  mLoginObserver){
        final Map<String, String> params = new HashMap<>();
        // Paged like getTradeRecord, but without an end date.
        params.put("customerNo",AppContext.getCustomerNo());
        params.put("currentPage",currentPage);
        params.put("beginDate",begindate);
        doPost("trade/getSettlebillList",params,mLoginObserver);
    }

    /***
     * 消息记录列表
     *
     * @param beginmsgid     起始消息id
     * @param msggroup       消息组
     * @param mLoginObserver     回调observer
     */
    public void getMsgRecord(String beginmsgid, String msggroup, final SimpleObserver<JSONEntity<ArrayList<MsgItemBean>>>  mLoginObserver){
        final Map<String, String> params = new HashMap<>();
        params.put("customerNo",AppContext.getCustomerNo());
        // These keys use underscores, as MessageModel.queryMsgs does, rather than the camelCase
        // keys of the other methods here.
        params.put("begin_msg_id",beginmsgid);
        params.put("msg_group",msggroup);
        doPost("notice/queryMsgs",params,mLoginObserver);
    }

    /***
     * 退出登录
     *
     * @param observer     回调observer
     */
    public void logout(final SimpleObserver<JSONEntity> observer) {
        final Map<String, String> params = new HashMap<>();
        doPost("login/logPhoneOut",params,observer);
    }
    /***
     * 查询商户额度信息
     *
     * @param observer     回调observer
     */
    public void getposCustLimit(final SimpleObserver<JSONEntity<CustomerLimitBean>> observer) {
        final Map<String,String> params = new HashMap<>();
         params.put("customerNo", AppContext.getCustomerNo());
        // The only request in this model that is sent with doGet instead of doPost.
        doGet("increaseAmount/posCustMyLimit", params, observer);
    }


     /** 根据客户编号、位置获取自助服务列表
     *
     * @param customerNo
     * @param position
     * @param selfHelpObserver
     */
    public void getSelfHelpModel(String customerNo, String position, final SimpleObserver<JSONEntity<SelfHelpVo>> selfHelpObserver) {
        Map<String, String> params = new HashMap<>();
        // Unlike getAdInfo, the customer number and position come from the caller.
        params.put("customerNo", customerNo);
        params.put("position", position);
        doPost("valueaddedService/getAPPSelfServiceList", params, selfHelpObserver);
    }

    /**
     * 获取客户信息
     * @param idObserver  回调
     */
    public void getIdCardNo(SimpleObserver<JSONEntity<FaceInfoBean>> idObserver) {
        Map<String, String> params = new HashMap<>();
        params.put("customerNo", AppContext.getCustomerNo());
        doPost("posCustFaceRecAuth/getCustomerInfo", params, idObserver);
    }

    /**
     * 意见反馈
     * @param content   反馈内容
     * @param observer  回调observer
     */
    public void sendFeedback(String content, SimpleObserver<JSONEntity> observer) {
        Map<String, String> params = new HashMap<>();
        // Feedback is tied to whatever AppContext.getCustomerNo returns when the method is called.
        params.put("customerNo", AppContext.getCustomerNo());
        params.put("content", content);
        doPost("feedback/submit", params, observer);
    }

    /**
     * 方案一
     * @param mPackageByteArray      照片二进制数据
     * @param mfaceOption1Observer  接口回调
     */
    public void faceRecogntionoption1(byte[] mPackageByteArray,final SimpleObserver<JSONEntity<FaceInfoBean>>  mfaceOption1Observer) {
        Map<String,String> params = new HashMap<>();
        // NO_WRAP encodes the photo as one Base64 string with no line breaks; n bytes become 4 ×
        // ceil(n / 3) characters, so a 10-byte array gives 16.
        params.put("queryImagePackage", Base64.encodeToString(mPackageByteArray, Base64.NO_WRAP));
        // source is a fixed label that is also sent by faceRecogntionoption2.
        params.put("source","示例服务");
        params.put("customerNo",AppContext.getCustomerNo());
        // The observer is typed for FaceInfoBean, as in getIdCardNo and faceRecogntionoption2.
        doPost("increaseAmount/verificationOption1", params, mfaceOption1Observer);
    }

    /**
     * 方案二
     * @param mPackageByteArray      照片二进制数据
     * @param idCardImage            身份证照片
     * @param mfaceOption1Observer  接口回调
     */
    public void faceRecogntionoption2(byte[] mPackageByteArray,byte[] idCardImage,SimpleObserver<JSONEntity<FaceInfoBean>> mfaceOption1Observer) {
        Map<String,String> params = new HashMap<>();
        params.put("queryImagePackage", Base64.encodeToString(mPackageByteArray, Base64.NO_WRAP));
        // The ID card image is encoded the same way and sent beside the face package; this variant
        // posts to a separate option2 path.
        params.put("idCardImage",Base64.encodeToString(idCardImage, Base64.NO_WRAP));
        params.put("source","示例服务");
        params.put("customerNo",AppContext.getCustomerNo());
        doPost("posCustFaceRecAuth/verification/option2", params, mfaceOption1Observer);
    }

}
