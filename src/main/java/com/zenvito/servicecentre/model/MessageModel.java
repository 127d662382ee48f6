/*
 * Issues the message-centre requests: read or empty message groups, fetch messages, count unread
 * ones, and register or unregister a push id. Each method fills a new map with the current
 * customer number as user_no and an app value. That value is fixed to "LFT", except in the
 * unBindMsgCenterJpush overload that takes appName. The map goes with the caller's observer to the
 * inherited doGet, or to doPost for countGroupUnread. The shared instance from getInstance returns
 * the message API from getCommonApi.
 */
package com.zenvito.servicecentre.model;

import com.zenvito.okhttp.responseBean.MsgCenterBaseResponseBean;
import com.zenvito.okhttp.responseBean.MsgCenterGroupUnreadBean;
import com.zenvito.okhttp.responseBean.MsgCenterLCXMSBean;
import com.zenvito.okhttp.responseBean.MsgCenterRegisterJPushBean;
import com.zenvito.okhttp.responseBean.MsgCenterUnReadNumBean;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.api.CommonAPI;

import java.util.HashMap;
import java.util.Map;

public class MessageModel extends CommonModel {
    private static MessageModel INSTANCE = null;

    @Override
    public CommonAPI getCommonApi() {
        return AppContext.getMessageAPI();
    }
    /**
     * The private constructor leaves getInstance as the only way to obtain this model.
     */
    private MessageModel() {
        super();
    }
    public static MessageModel getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MessageModel();
        }
        return INSTANCE;
    }

    /**
     * 设置某组消息全部已读，不含账单信息
     * @param msgGroup         消息组
     * @param observer         回调observer
     */
    public void readGroup(String msgGroup, SimpleObserver<MsgCenterRegisterJPushBean> observer) {
        // readGroup, readMsgData and readGongGao all call mc/readGroup with the same keys; they
        // differ only in observer type and, for readGongGao, in the fixed group BROAD_CALL.
        HashMap<String, String> param = new HashMap<>();
        param.put("user_no", AppContext.getCustomerNo());
        param.put("app", "LFT");
        param.put("msg_group", msgGroup);
        doGet("mc/readGroup", param, observer);
    }
    /***
     * 清空某组消息，不含账单信息
     * @param msgGroup        消息组
     * @param observer        回调observer
     */
    public void emptyMsgs(String msgGroup, SimpleObserver<MsgCenterRegisterJPushBean> observer) {
        // emptyMsgs and clearGroupData send identical requests to mc/emptyMsgs and differ only in
        // the observer type they accept.
        HashMap<String, String> param = new HashMap<>();
        param.put("user_no", AppContext.getCustomerNo());
        param.put("app", "LFT");
        param.put("msg_group", msgGroup);
        doGet("mc/emptyMsgs", param, observer);
    }
    /**
     * 拉取消息
     * @param msgGroup        消息组
     * @param beginId         起始id
     * @param observer        回调
     */
    public void queryMsgs(String msgGroup,String beginId, SimpleObserver<MsgCenterLCXMSBean> observer) {
        HashMap<String, String> param = new HashMap<>();
        param.put("user_no", AppContext.getCustomerNo());
        param.put("app", "LFT");
        // CardInfoModel.getMsgRecord posts these same message keys to notice/queryMsgs with
        // customerNo; this method sends them to mc/queryMsgs with user_no.
        param.put("begin_msg_id", beginId);
        param.put("msg_group", msgGroup);
        doGet("mc/queryMsgs", param, observer);
    }
    /**
     * 销毁JPUSH注册信息
     */
    public void unBindMsgCenterJpush(final SimpleObserver<MsgCenterBaseResponseBean> observer) {
        final Map<String, String> params = new HashMap<>();
        params.put("user_no", AppContext.getCustomerNo());
        params.put("app", "LFT");
        params.put("push_id", AppContext.getJpushRegistionId());
        // This overload adds the login key from AppContext and fixes app to "LFT"; the overload
        // that takes appName sends no loginKey.
        params.put("loginKey",AppContext.getLoginKey());
        doGet("mc/unregister", params, observer);
    }

    /**
     * 设置公告消息已读
     *
     */
    public void readGongGao(final SimpleObserver<MsgCenterGroupUnreadBean> observer) {
        final Map<String, String> params = new HashMap<>();
        params.put("user_no", AppContext.getCustomerNo());
        params.put("app", "LFT");
        params.put("msg_group","BROAD_CALL");
        doGet("mc/readGroup", params, observer);
    }

    /**
     * 清空某组消息
     *
     */
    public void clearGroupData(String parameter,final SimpleObserver<MsgCenterGroupUnreadBean> observer) {
        final Map<String, String> params = new HashMap<>();
        params.put("user_no", AppContext.getCustomerNo());
        params.put("app", "LFT");
        params.put("msg_group",parameter);
        doGet("mc/emptyMsgs", params, observer);
    }

    /**
     * 设置某组消息已读
     *
     */
    public void readMsgData(String parameter,final SimpleObserver<MsgCenterGroupUnreadBean> observer) {
        final Map<String, String> params = new HashMap<>();
        params.put("user_no", AppContext.getCustomerNo());
        params.put("app", "LFT");
        params.put("msg_group",parameter);
        doGet("mc/readGroup", params, observer);
    }
    /**
     * 设置单条消息已读
     *
     */
    public void readMCCenter(String id,final SimpleObserver<MsgCenterGroupUnreadBean> observer) {
        final Map<String, String> params = new HashMap<>();
        params.put("user_no", AppContext.getCustomerNo());
        params.put("app", "LFT");
        // Marks a single message by msg_id, where the group methods send msg_group.
        params.put("msg_id",id);
        doGet("mc/readMsg", params, observer);
    }

    /**
     * 查询未读消息数
     *
     */
    public void checkCountUnread(final SimpleObserver<MsgCenterUnReadNumBean> observer) {
        final Map<String, String> params = new HashMap<>();
        params.put("user_no", AppContext.getCustomerNo());
        params.put("app", "LFT");
        // A fixed companySources value is also sent, as in queryRiskSatus.
        params.put("companySources","EXAMPLECO");
        doGet("mc/countUnread", params, observer);
    }

    /**
     * 销毁JPUSH注册信息
     */
    public void unBindMsgCenterJpush(String appName,final SimpleObserver<MsgCenterBaseResponseBean> observer) {
        final Map<String, String> params = new HashMap<>();
        params.put("user_no", AppContext.getCustomerNo());
        // The app name comes from the caller, so the same user_no and push id can be unregistered
        // from an app other than "LFT".
        params.put("app", appName);
        params.put("push_id", AppContext.getJpushRegistionId());
        doGet("mc/unregister", params, observer);
    }


    /**
     * 未读分组接口
     *
     */
    public void countGroupUnread(final SimpleObserver<MsgCenterGroupUnreadBean> observer) {
        final Map<String, String> params = new HashMap<>();
        params.put("app", "LFT");
        params.put("user_no", AppContext.getCustomerNo());
        // The only request in this model that is sent with doPost.
        doPost("mc/countGroupUnread", params, observer);
    }
    //注册推送
    public void register(String pushId,final SimpleObserver<MsgCenterRegisterJPushBean> observer){
        final Map<String, String> params = new HashMap<>();
        params.put("app", "LFT");
        params.put("push_id", pushId);
        // Registration names the platform as "android" alongside the push id the caller supplies.
        params.put("os_type", "android");
        params.put("user_no", AppContext.getCustomerNo());
        doGet("mc/register", params, observer);
    }
    //查询风控新消息
    public void queryRiskSatus(final SimpleObserver<MsgCenterUnReadNumBean> observer){
        final Map<String, String> params = new HashMap<>();
        params.put("user_no", AppContext.getCustomerNo());
        params.put("app", "LFT");
        params.put("companySources","EXAMPLECO");
        // Uses a product path instead of the mc paths of the other methods, while sending the same
        // keys as checkCountUnread.
        doGet("product/getThatSendMessage", params, observer);
    }

}
