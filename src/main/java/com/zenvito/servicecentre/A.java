/*
 * Holds app-wide constants and a logging facade gated by level. The first static block sets
 * LOG_LEVEL and ENVIRONMENT when the class loads. The last static block then calls init() to
 * choose CARD_INFO from ENVIRONMENT. The e, w, i, d and v wrappers forward to Logger only when
 * LOG_LEVEL is above their own level. The remaining fields are message, error and list-action
 * codes, plus server addresses and ports.
 */
package com.zenvito.servicecentre;

import com.orhanobut.logger.Logger;

public class A {

	public static final String T = "payco";
	public static final int TIMEOUT = 30000; //超时时间30秒
	public static final String REQUEST_SUCCESS_CODE = "0000";
	public static final String LEFUTONG_SUCCESS_CODE = "00";
	public static final String LEFUTONG_TIME_OUT = "E0|23";
	public static final boolean JPUSH_DEBUG=false;//调试的时候设置为true
	
	//log 等级
	public static int LOG_LEVEL;
	public static String ENVIRONMENT;
	static{
		String buildFlavor = BuildConfig.FLAVOR;
		
		// Both sides are fixed literals that differ, so this test is false and only the else
		// branch runs, whatever buildFlavor holds.
		if("debug".equalsIgnoreCase("release")){
			LOG_LEVEL = 6;
			if ("debug2_gray".equalsIgnoreCase(buildFlavor)) {
				ENVIRONMENT = "prod";
			} else if("debug3_product".equalsIgnoreCase(buildFlavor)){
				ENVIRONMENT = "prod";
			} else{
				ENVIRONMENT = "prod";
			}
		}else {
			// Zero is below ERROR (1), so every logging wrapper in this class stays silent, and
			// the A.i call in SimpleObserver prints nothing.
			LOG_LEVEL = 0;
			ENVIRONMENT = "prod";
		}
	} 
   
    /**
     * Reads ENVIRONMENT, so it must run after the first static block. "test" and "prod" each pick
     * a CARD_INFO base URL; any other value, null included, leaves CARD_INFO untouched.
     */
    public static void init(){
		if("test".equals(ENVIRONMENT)){
			CARD_INFO = "http://wxtest.payco.example/wxcustomer-front/";
		}else if("prod".equals(ENVIRONMENT)){
			CARD_INFO = "https://wx.cardco.example/wxcustfront/";
		}
	}

	public final static int HANDLE_ERR = 512;     // 客户端异常
	public final static int SERVER_ERR = 513;     // 服务器异常
	public final static int RECEIVE_MSG_FORMAT_ERR = 514;     // 数据格式异常
	public final static int FINAL_ERR = 515;     // 系统问题
	public final static int NET_UNAVAILABLE = 516;     // 网络不可用
	
	public final static int LISTVIEW_ACTION_INIT = 0x101;  // 首次加载
	public final static int LISTVIEW_ACTION_REFRESH = 0x102;  // 刷新数据
	public final static int LISTVIEW_ACTION_SCROLL = 0x103;   // 滚动加载
	
	public final static int TICKER_START = 0x109;  // 启动心跳
	public final static int TICKER_STOP = 0x110;  // 停止心跳

	public final static int NOTICE_SUCCESS = 775;		//公告信息信息成功
	public final static int NOTICE_FAILED = 776;		//公告信息信息失败
	public final static int MERCHANT_FUNC_FAILED = 784;		//获取商户功能失败
	public final static int LOAD_TRANS_ORDER_FAILED = 786;		//获取商户交易列表
	public final static int LOGOUT_FAILED = 790;		//注销失败
	public final static int CHG_PWD_FAILED = 792;		//修改密码失败
	public final static int DROID_QUESTION_SUCCESS = 832;		//获取问题成功
	public final static int DROID_QUESTION_FAILED = 833;		//获取问题失败
	public final static int UPLOAD_PIC_FAILED = 825;		//上传照片失败
	public final static int GET_OWN_DEV_SUCCESS = 816;		//获取自己的刷卡器成功
	public final static int GET_OWN_DEV_FAILED = 817;		//获取自己的刷卡器失败
	public final static int HQB_MAIN_DATA_FAILED = 838;		//获取活期宝主页数据失败
	public final static int HQB_ROLL_IN_FAILED = 840;		//转入活期宝失败
	public final static int HQB_ROLL_IN_SUCCESS = 839;
	public final static int HQB_ROLL_OUT_FAILED = 848;		//转出金额
	public final static int HQB_ROLL_IN_LIST_SUCCESS = 1031;		//获取转入列表
	public final static int HQB_CANCEL_ORDER_FAILED = 1030;		//取消转入、转出
	public final static int HQB_PROFIT_LIST_FAILED = 1042;		//获取历史收益列表
	public final static int HQB_SETCHECK_SUCCESS = 1056;
	public final static int HQB_ROLL_OUT_LIST_SUCCESS = 1033;
	public final static int HQB_GETBUY_FAILED = 1074;		//获取立即购买后的提交数据
	public final static int HQB_SELL_FAILED = 1076;
	
	public final static int KJSK_GETBANKCARD_FAILED = 1078;		//获取卡列表
	public final static int KJSK_PAY_FAILED = 1080;		//订单详情
	public final static int KJSK_XY_FAILED = 1088;		//快捷替工商协议
	public final static int KJSK_SETORDER_FAILED = 1090;
	public final static int OBJECT_FAILED = 1092;
	public final static int KJSK_ORDER_LIST_SUCCESS = 1093;
	public final static int KJSK_ORDER_LIST_FAILDE = 1094;
	public final static int IMOORT_CODE_ERROR = 1097;
	public final static int KJSK_ISBANK_FAILED = 1096;
	
	public final static int GET_TRANS_FEE_FAIL = 1120;
	
	public final static int KC_TY_FAILED = 1104;
	public final static int INIT_BBPOS_FAIL = 1106;
	
	public final static int T0_PROGRESS_DATA_SUCCESS = 1110;//T0进件进度信息
	public final static int LOAD_CASH_RECORD_SUCCESS = 1111;//提现记录查询
	public final static int LOAD_IN_OUTSTATE = 1113;//转入转出状态查询
	
	
	public static String LEFU_WEBSITE[];
	
	//微信支付的appId
	public static final String WEI_XIN_PAY_APPID = "YOUR_WECHAT_APP_ID";
	
	//服务器IP地址
	public static final String IP_G = "203.0.113.25";
	public static final int PORT_G = 28003;

	public static final int PORT_LSY = 28005;
	
	public static String CARD_INFO;
	
	public static String LE_TOU;
	
	/**
	 * TIMEOUT_BROADCAST must stay equal to the action literal that
	 * SimpleObserver.sentTimeoutBroadcast builds, or receivers registered with this constant will
	 * not match that intent.
	 */
	public static class string {
		/**
		 * Timeout_Broadcast
		 */
		public static final String TIMEOUT_BROADCAST = "com.zenvito.servicecentre.timeout_broadcast";
	}
	
	/**
	 * The wrappers use a strict greater-than, so a higher LOG_LEVEL enables more output. At 4, e,
	 * w and i log, while d (needs above 4) and v (needs above 5) do not; 6 enables all five. These
	 * levels are not final, so reassigning one shifts its wrapper's threshold.
	 */
	public static int ERROR = 1;
	public static int WARN = 2;
	public static int INFO = 3;
	public static int DEBUG = 4;
	public static int VERBOS = 5;
	
	/**
	 * Prefixes the message with the caller's simple class name and a comma, e.g. "Foo,failed".
	 */
	public static void e(Class<?> clazz, String message){
		if(LOG_LEVEL>ERROR) {
		    Logger.e(clazz.getSimpleName()+","+message);
		}
	}
	
	public static void e(String message){
		if(LOG_LEVEL>ERROR) {
		    Logger.e(message);
		}
	}
	
	public static void e(String message, Throwable tr){
		if(LOG_LEVEL>ERROR) {
		    Logger.e(message, tr);
		}
	} 
	
	public static void w(String message){
		if(LOG_LEVEL>WARN) {
		    Logger.w(message);
		}
	} 
	
	public static void i(String message){
		if(LOG_LEVEL>INFO) {
		    Logger.i(message);
		}
	}
	
	public static void d(String message){
		if(LOG_LEVEL>DEBUG) {
		    Logger.d(message);
		}
	}
	 
	/**
	 * Fires only for a LOG_LEVEL of 6 or more, the value the first branch of the static block
	 * would set.
	 */
	public static void v(String message){
		if(LOG_LEVEL>VERBOS) {
		    Logger.v(message);
		}
	}
	
	static{
		// Placed after the first static block and the field initializers above it, so ENVIRONMENT
		// is already "prod" when init() runs. Moved earlier, init() would see null and leave
		// CARD_INFO null.
		init();
	}

	
}
