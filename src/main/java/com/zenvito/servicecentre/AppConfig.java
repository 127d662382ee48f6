/*
 * Gathers static configuration values: customer-type strings, page-load and click event ids,
 * server host names, business type codes for card transactions, storage paths, result and error
 * codes, configuration-file keys and local asset page URLs. Every member is static. The final
 * literal fields are compile-time constants, so javac inlines them into callers. The path fields
 * are instead computed once at class initialization from Environment, so they reflect the storage
 * directory at that moment.
 */
package com.zenvito.servicecentre;

import android.os.Environment;

public class AppConfig {

	public static final int MAC_KEY_INDEX = 3;
	public static final int PIN_KEY_INDEX = 2; 
	
	/**
	 * These customer-type values equal their constant names, so each string and its name match one
	 * to one.
	 */
	public static final String SETT_CUS = "SETT_CUS";	// 结算卡
	public static final String TRANS_CUS = "TRANS_CUS";
	public static final String VISITOR = "VISITOR";//游客
	/**
	 * MD渠道
	 */
	public static final String ZZTX = "ZZTX";
	/**
	 * For these event ids, callers receive the string value. Renaming a constant keeps the id,
	 * while editing a value changes it. Several values differ from their names, such as
	 * "repayment" at LOAD_MY_CREDIT_CARD_REPAMENT.
	 */
	public static final String CLICK_MY_CREDIT_CARD_MANAGE = "click_my_credit_card_manage";// 信用卡管理点击事件
	public static final String CLICK_MY_CREDIT_CARD_DELETE = "click_my_credit_card_delete";// 添加信用卡页面
	public static final String LOAD_MY_CREDIT_CARD_LIST = "load_my_credit_card_list";// 信用卡管理页面
	public static final String LOAD_MY_CREDIT_CARD_DETAIL = "load_my_credit_card_detail";// 点击查看信用卡详细页面
	public static final String LOAD_MY_CREDIT_CARD_REPAY_HISTORY = "load_my_credit_card_repay_history";// 点击查看还款历史页面
	public static final String LOAD_MY_CREDIT_CARD_EDIT = "load_my_credit_card_edit";// 信用卡信息编辑页面
	public static final String LOAD_MY_CREDIT_ADD_CARD_NO = "load_my_credit_add_card_no";// 信用卡管理页面
	public static final String LOAD_MY_CREDIT_ADD_CARD_INFO = "load_my_credit_add_card_info";// 信用卡管理页面
	public static final String LOAD_MY_CREDIT_CARD_REPAMENT = "load_my_credit_card_repayment";// 点击立即还款页面
	public static final String LOAD_APPLICATION = "load_application";// 应用首页
	public static final String LOAD_CARD_ONLINE = "load_card_on_line";// 授权申请页面
	public static final String LOAD_CHOOSE_CREDIT_CARD = "load_choose_credit_card";// 选择信用卡
	public static final String LOAD_LOGIN = "load_login";// 登录页面
	public static final String LOAD_LOGIN_SUC = "load_login_suc";// 登录成功
	public static final String LOAD_REGISTER = "load_register";// 注册页面
	public static final String LOAD_REGISTER_SUC = "load_register_suc";// 注册成功页面
	public static final String LOAD_RETRIEVE_PASSWORD_FIRST_STEP = "load_retrieve_password_first_step";// 找回密码1页面
	public static final String LOAD_RETRIEVE_PASSWORD_SECOND_STEP = "load_retrieve_password_second_step";// 找回密码2页面
	/**
	 * The value spells "trade" although the constant name reads TRARE; the same holds for the next
	 * four constants.
	 */
	public static final String LOAD_TRARE_SIGN = "load_trade_sign";// 交易申请
	public static final String LOAD_TRARE_FAIL = "load_trade_fail";// 交易失败
	public static final String LOAD_TRARE_SUC = "load_trade_suc";// 交易成功
	public static final String LOAD_TRARE_INPUT_PASSWORD = "load_trade_input_password";// 输入交易密码
	public static final String LOAD_TRARE_SWIP_CARD = "load_trade_swip_card";// 刷卡
	public static final String LOAD_CREDIT_CARD = "load_credit_card";// 消费款页面
	public static final String LOAD_FIND_BRANCH = "load_find_branch";// 寻找网点
	public static final String LOAD_IMPROVE_INFO = "load_improve_info";// 完善资料条目页面
	public static final String LOAD_IMPROVE_INFO_MAIN = "load_improve_info_main";// 完善资料主界面
	public static final String LOAD_MINE = "load_mine";
	/**
	 * The id is "load_mine_settlt_info" rather than a copy of the constant name, so search by
	 * value when tracing it.
	 */
	public static final String LOAD_MINE_SETTLE_INFO = "load_mine_settlt_info";// 我的界面
	public static final String LOAD_MINE_TRADE_MANAGE = "load_mine_trade_manage";// 交易管理
	public static final String LOAD_MINE_ISHUA_EXPLAIN = "load_mine_ishua_explain";// 什么是爱刷
	public static final String LOAD_MINE_TRADE_DETAIL = "load_mine_trade_detail";// 交易详情
	public static final String LOAD_MINE_PROMOTE_QUOTA = "load_mine_promote_quota";// 提额
	public static final String LOAD_MINE_ABOUT_LFT = "load_mine_about_lft";// 关于
	public static final String LOAD_MINE_OPINION_BACK = "load_mine_opinion_back";// 意见反馈
	public static final String LOAD_MINE_MODIFY_PASSWORD = "load_mine_modify_password";// 修改密碼
	public static final String LOAD_MINE_MY_INFO = "load_mine_my_info";// 我的信息
	public static final String LOAD_MINE_MY_ISHUA = "load_mine_my_ishua";// 我的爱刷
	public static final String LOAD_MINE_MY_SETTLE_CARD = "load_mine_my_settle_card";// 我的结算卡
	/**
	 * 申请信用卡
	 */
	//首页 加载当前菜单   (信用卡中心)
	public static final String LOAD_CREDIT_CARD_ACTIVITY_ALL = "load_credit_activity_all";
	//点击活动提示 关闭
	public static final String CLICK_CREDIT_CARD_ACTIVITY_HINT_CLOSE="click_credit_activity_hint_close";
	//点击活动提示 打开
	public static final String CLICK_CREDIT_CARD_ACTIVITY_HINT_OPEN="click_credit_activity_hint_open";
	//点击信用卡活动打开
	public static final String LOAD_CREDIT_CARD_ACTIVITY_DETAIL="load_credit_activity_detail";
	//点击分享
	public static final String CLICK_CREDIT_CARD_ARTICLE_SHARE="click_credit_article_share";
	//点击活动分享打开详情页面
	public static final String LOAD_CREDIT_CARD_ARTICLE_DETAIL="load_credit_article_detail";
	
	/**
	 * 银行卡商户的
	 */
	// 消息中心
	public static final String LOAD_MESSAGE_CENTER = "load_message_center";
	public static final String LOAD_MESSAGE_ACTIVITY_REMINDER = "load_message_activity_reminder"; // 活动提醒
	public static final String LOAD_MESSAGE_ACTIVITY_REMINDER_DETAIL = "load_message_activity_reminder_detail";
	public static final String LOAD_MESSAGE_PLATFORM_NOTICE = "load_message_platform_notice"; // 官方公告
	public static final String LOAD_MESSAGE_PLATFORM_NOTICE_DETAIL = "load_message_platform_notice_detail";
	public static final String LOAD_MESSAGE_SETTLEMENT = "load_message_settlement"; // 我的结算
	public static final String LOAD_MESSAGE_SYSTEM_NOTIFICATION = "load_message_system_notification"; // 系统通知
	public static final String LOAD_MESSAGE_CREDIT_CARD_REMINDER = "load_message_credit_card_reminder"; // 信用卡提醒
	public static final String LOAD_MESSAGE_REVENUE_REMINDER = "load_message_revenue_reminder"; // 收益提醒
	/**
	 * Distinct from LOAD_TRARE_SWIP_CARD ("load_trade_swip_card"), so the two card-swipe ids never
	 * collide.
	 */
	public static final String LOAD_SWIP_CARD = "load_swip_card";// 刷卡
	/**
	 * Shares its Chinese description with LOAD_TRARE_AMOUNT below, but the "rz_" prefix keeps the
	 * two ids apart.
	 */
	public static final String LOAD_RZ_TRARE_AMOUNT = "load_rz_trade_amount";// 输入交易金额
	public static final String LOAD_TRARE_AMOUNT = "load_trade_amount";// 输入交易金额
	public static final String LOAD_CARD_TO_CARD_HISTORY="load_card_to_card_history";// 卡转卡_历史记录
	public static final String LOAD_CARD_TO_CARD_INPUT_CARD_NO="load_card_to_card_input_card_no";// 卡转卡_输入卡号
	public static final String LOAD_CARD_TO_CARD_INPUT_AMOUNT="load_card_to_card_input_amount";// 卡转卡_输入金额
	
	public static final String EVENT_ID_IMPROVE="improve_main";// 完善资料
	public static final String EVENT_SETTLEMENT_CARD = "event_settlement_card";
	public static final String LOAD_ADD_CREDIT_CARD_NO = "load_add_credit_card_no";
	public static final String LOAD_ADD_CREDIT_CARD_INFO = "load_add_credit_card_info";
	public static final String LOAD_ADD_SETTLEMENT_CARD = "load_add_settlement_card";
	public static final String LOAD_CHANGE_SETTLEMENT_CARD = "load_change_settlement_card";
	public static final String CLICK_BALANCE_INQUIRY = "click_balance_inquiry";
	
	
	//tag
	public static final String CONFIG_TAG = "config-info";
	public static final String CONFIG_TAG_NOTICE = "config-notice";
	
	/**
	 * Bare host names that carry no scheme or path.
	 */
	public static final String leFuDomain1 = "v.payco.example";
	public static final String leFuDomain2 = "v2.payco.example";
	public static final String leFuDomain3 = "v3.payco.example";
	public static final String leTouDomain = "letou.payco.example";
	
	public static final float CCPB_FEE = 3.0f; //持卡人垫资额
	
	/**
	 * Business type codes step by 10 from 21 up to 91, then 92 and 93 follow by one. Every value
	 * is distinct, so each can serve as a switch label.
	 */
	public static final int BUSINESS_TYPE_PURCHASE = 21;//消费
	public static final int BUSINESS_TYPE_PURCHASE_VOID = 31;//消费撤销
	public static final int BUSINESS_TYPE_BALANCE = 41;//余额查询
	public static final int BUSINESS_TYPE_CCPB = 51;//CCPB
	public static final int BUSINESS_TYPE_MR = 61;//MR
	public static final int BUSINESS_TYPE_KC = 71;//快充
	public static final int BUSINESS_TYPE_ZZ = 81;//转账
	public static final int BUSINESS_TYPE_LSY = 91;//伟元
	public static final int BUSINESS_TYPE_RZ = 92;//伟元认证
	public static final int BUSINESS_TYPE_ONLY_CARDNUM = 93;//仅获取卡号，只进行脱卡操作
	
	/**
	 * Request codes 3003 to 3005 sit apart from the key indices and from the 4004/4005 compare
	 * codes below.
	 */
	public static final int TAKE_PHOTO = 3003;
	public static final int CHOOSE_BRANCH = 3004; // 选择网点功能  提示用户转到选择网店页面
	public static final int CUSTOM_TAKE_PHOTO = 3005;
	public static final int MASTERKEY_INDEX = 1;
	/**
	 * Target file size bounds for processed pictures, 50 to 200 KB, which is 51,200 to 204,800
	 * bytes when 1 KB is 1024 bytes.
	 */
	public static final int DES_PIC_MIN_SIZE = 50; // kb
	public static final int DES_PIC_MAX_SIZE = 200; // kb
	/**
	 * The target picture size is 1024 wide by 768 high; the width constant follows the height.
	 */
	public static final int DES_PIC_HEIGHT = 768; // 上传到服务器端的图片的尺寸
	public static final int DES_PIC_WIDTH = 1024;
	/**
	 * Built by concatenating the external-storage File, whose string form is its path, with
	 * "/payco-ishua". For example, a storage root of /storage/emulated/0 gives
	 * /storage/emulated/0/payco-ishua. It has no trailing slash, while the derived folders below
	 * end in one, so a file name can be appended to them directly.
	 */
	public static final String SDCARD_FOLDER = Environment.getExternalStorageDirectory() + "/payco-ishua";
	public static final String RAISE_LIMIT_PIC_FOLDER = SDCARD_FOLDER + "/raiseLimitPic/";
	public static final String CCPB_CACHE_FOLDER = SDCARD_FOLDER + "/ccpbCache/";
	public static final String CACHE_FOLDER = SDCARD_FOLDER + "/cache/";
	public static final String CITY_CODE = "cityCode";
	/**
	 * 60000 ms is 60 seconds between SMS sends.
	 */
	public static final long COUNT_DOWN_TIME = 60000; // 短信发送间隔
	public static final long TOAST_LENGTH = 1000;
	/**
	 * Page size 10 for list screens; the message center uses its own size of 20
	 * (MSG_CENTER_PAGE_SIZE).
	 */
	public static final int LIST_SIZE = 10;// 列表加载页面，常用变量
	
	public static final String LEFU_CUSTOMER_CODE = "0004";
	
	/**
	 * M188
	 */
	public static final String M188_APPINFO = "appInfo";
	/**
	 * The phone id key holds "phoneImei" even though the constant is named PHONEUUID. The
	 * configuration key PHONEUUID further down is "DF52" instead.
	 */
	public static final String M188_PHONEUUID = "phoneImei";
	
	//成功率和读卡时间统计事件
	public final static String SUCCESS_TRADE_EVENT = "trade_suc"; // 消费交易成功次数
	public final static String SUCCESS_READ_EVENT = "read_suc"; // 读卡成功次数
	public final static String SUCCESS_RATE_EVENT = "success_rate"; // 交易成功率
	/**
	 * TIME_COUNT1_EVENT and TIME_COUNT1_READ_CARD_EVENT share one description but carry different
	 * ids, as does the COUNT2 pair, so the two cannot be confused by value.
	 */
	public final static String TIME_COUNT1_EVENT = "time_count1"; // 上电放卡到IC卡复位成功
	public final static String TIME_COUNT2_EVENT = "time_count2"; // IC复位到读卡成功
	public final static String TIME_COUNT1_READ_CARD_EVENT = "time_read_card_count1"; // 上电放卡到IC卡复位成功
	public final static String TIME_COUNT2_READ_CARD_EVENT = "time_read_card_count2"; // IC复位到读卡成功
	public final static String TIME_COUNT3_READ_CARD_EVENT = "time_read_card_count3"; // 从上电放卡到刷卡成功
	
	//交易部分
	/**9F33值含义 0: 设备在脱机状态或离线模式下运行；1:设备支持手动输入卡号和密码信息进行交易*/
	public final static String NO_PIN_FLAG_F = "FFFFFFFFFFFFFFFF";
	/**00-》EEEE-》ef*/
	public final static String NO_PIN_FLAG_20 = "2020202020202020";
	
	/**定义操作结果：成功*/
	public final static int OPERATE_SUCCESS = 100 ;
	/**定义操作结果：失败*/
	public final static int OPERATE_FAILED = -100 ;
	/**超时默认4分钟----方法内部超时30秒*/
	public final static int OPERATE_TIMEOUT = 240;
	
    /* --ic卡交易流程返回码-- */
    /**更新arqc时失败*/
    public final static int UPDATE_ARGS_FAILED = -402 ;
	/**签到/下载秘钥失败*/
	public final static int SIGN_IN_FAILED = -403;
	/**
	 * Has the same value, -403, as SIGN_IN_FAILED, so a code comparison treats both as one result.
	 */
	public final static  int SIGN_IN_FAILED_NEED_MK = -403 ;
	/**下一步交易失败/EMV流程失败/刷卡流程失败*/
    public final static int NEXT_STEP_FAILED_LINK = -401;
	
	//配置文件相关
	public static final String APPINFO = "DF53";
	/**
	 * Configuration keys listed with APPINFO ("DF53"); T1 and MD hold their own names as values.
	 */
	public static final String CITYCODE_DF56 = "DF56";
	public static final String CONSUME_DF42 = "DF42";
	public static final String QUICKPAY_DF26 = "DF26";
	public static final String T1 = "T1";
	public static final String MD = "MD";
	public static final String PHONEUUID = "DF52";
	
	public static final int MSG_CENTER_PAGE_SIZE=20;
	
	/**
	 * Ends in "/tps/", so file names are appended directly, like the other folders under
	 * SDCARD_FOLDER.
	 */
	public static final String PIC_FOLDER = SDCARD_FOLDER + "/tps/";

	/**
	 * 6 * 60 * 60 * 1000 = 21,600,000 ms, which is six hours. The multiplication ends in a long
	 * and the result is boxed into a Long, so compare values with equals or after unboxing, not
	 * with ==.
	 */
	public static final Long APP_UPDATE = 6 * 60 * 60 * 1000L;

	public static final String SAVEPATH = SDCARD_FOLDER + "/appUpdate/";//APK保存路径
	/**
	 * Resolves to SDCARD_FOLDER + "/appUpdate/paycoapp.apk"; both path fields are fixed at class
	 * initialization.
	 */
	public static final String SAVEFILENAME = SAVEPATH + "paycoapp.apk";//下载后文件名
	//问题处理表答疑号
	public static String telNumber = "400-000-0000";
	//产品编号
	public static String productCode = "M20141113529";
	
	/**
	 * The final array reference cannot change, but any caller can still overwrite its single
	 * element, 1.
	 */
	public static final short SHOW_PWD_TYPE[] = {1};
	
	/**
	 * "0000" matches A.REQUEST_SUCCESS_CODE, so response codes can be checked against either
	 * constant.
	 */
	public static final String REQUEST_SUCCESS = "0000";
	public static final String REQUEST_FAILED = "0001";
	
	/**
	 * Codes 4004 and 4005 follow one another and sit apart from the 3003–3005 photo codes.
	 */
	public static final int COMPARE_ID_CARD_INFO = 4004;
	public static final int COMPARE_BANK_CARD_NO = 4005;	
		
	
	/********************本地操作，加载html文件路径*******************/

	//1 启动期间加载index.html路径
	public static String INIT_PAGE_PATH ="file:///android_asset/initPages/resource/index.html";
	//2 启动期间继续加载上次html路径
	public static String INIT_OLD_PAGE_PATH =INIT_PAGE_PATH;
	//3 启动期间加载本地5xx错误界面
	public static String INIT_ERROR_PAGE_PATH ="file:///android_asset/initPages/resource/error.html";
	//4 启动期间加载本地内网错误界面
	public static String INIT_ERROR_INDIDE_PAGE_PATH ="file:///android_asset/initPages/resource/error_inside.html";

	/**
	 * Built from SDCARD_FOLDER at class initialization, like the other folders; the
	 * class-qualified reference means the same as a plain SDCARD_FOLDER here.
	 */
	public static final String WX_QRPATH = AppConfig.SDCARD_FOLDER + "/qr/";

}
