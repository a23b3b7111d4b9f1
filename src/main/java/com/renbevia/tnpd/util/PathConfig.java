/*
 * Holds the app's network endpoints and storage folders as static strings. Most endpoint fields
 * are built by appending a controller/action segment to BASE_PATH, and that concatenation happens
 * once, during static initialization, when the class is first touched. A few fields are complete
 * URLs on their own: the image base, the rule page prefix (which ends in an empty type query
 * parameter for callers to fill), the payment callback and the distance service. Only IMG_BASE is
 * final; every other field is a mutable static, but reassigning one never updates the others that
 * were derived from it.
 */
package com.renbevia.tnpd.util;

import android.os.Environment;

/**
 * Static initializers run top to bottom. Each derived path can read BASE_PATH only because
 * BASE_PATH is declared above it; a simple-name reference to a static field declared further down
 * would not compile.
 */
public class PathConfig{
	/**
	 * Being a final String initialized with a literal, this is a compile-time constant. Classes
	 * that read it embed its value when they are compiled, so they must be recompiled if it
	 * changes. It is not derived from BASE_PATH and carries no api segment.
	 */
	public static final String IMG_BASE = "http://v4.courier-app.example/";
	/**
	 * getExternalStorageDirectory returns a File whose string form is its path, so this yields
	 * that path plus the temp subfolder with a trailing slash. It is computed once at class load,
	 * and nothing here creates the directory.
	 */
	public static String TEMP_FILE_PATH = Environment.getExternalStorageDirectory() + "/tuniao/temp/";
	/**
	 * Built the same way as TEMP_FILE_PATH, under the same parent folder and also once at class
	 * load. The trailing slash lets a file name be appended directly.
	 */
	public static String SAVE_FILE_PATH = Environment.getExternalStorageDirectory() + "/tuniao/pics/";

	// 正式环境
	public static String BASE_PATH = "https://v4.courier-app.example/api/";

	// 费规路由
	public static String GUIZE = "http://www.help-portal.example/apphelp/rule_dec.php?type=";

	// 获取验证码的路由
	public static String GET_CODE_PATH = BASE_PATH + "user/register_sendMessage";
	// 获取最新验证码的路由
	public static String GET_NEW_CODE_PATH = BASE_PATH + "user/getMessage";
	// 提交验证码的路由
	public static String NEXT_STEP_PATH = BASE_PATH + "user/next_step";
	// 获取注册信息
	public static String REGITER_INFO_PATH = BASE_PATH + "user/get_regiter_info";
	// 最终注册的路由 旧的
	public static String REGITER_PATH = BASE_PATH + "user/user_newregiter";
	//最终注册的路由  新的
	public static String NEW_REGITER__PATH = BASE_PATH + "user/register";
	// 客户端登陆的接口
	public static String LOGIN_PATH = BASE_PATH + "user/login";
	// 修改密码的接口
	public static String EDIT_PSD_PATH = BASE_PATH + "user/edit_psd";
	// 验证手机号码接口
	public static String VERIFY_PHONE_PATH = BASE_PATH + "user/verify_phone";
	// 修改手机号码接口
	public static String CHANGE_PHONE_PATH = BASE_PATH + "user/change_phone";
	// 上传个人认证信息接口
	public static String PERSON_VERIFY_PATH = BASE_PATH + "user/person_verify";
	// 上传单位认证信息接口
	public static String STORE_VERIFY_PATH = BASE_PATH + "user/store_verify";
	// 发传单
	public static String LEAFLET_PATH = BASE_PATH + "Order/leaflet";
	// 充值
	public static String RECHARGE_SHOW_PATH = BASE_PATH + "Account/recharge_show";
	/**
	 * Holds the same string as RECHARGE further down, but the two are separate fields, so
	 * reassigning one leaves the other unchanged. Like every field derived from BASE_PATH, it is
	 * fixed when the class loads; assigning a new BASE_PATH afterwards does not change it.
	 */
	public static String RECHARGE_PATH = BASE_PATH + "Account/recharge";
	// 提现
	public static String WITHDRAW_SHOW_PATH = BASE_PATH + "user/withdraw_show";
	/**
	 * Uses the Account segment, while WITHDRAW_SHOW_PATH above uses user. Each path is sent
	 * exactly as written, including the letter case of its segment.
	 */
	public static String WITHDRAW_PATH = BASE_PATH + "Account/withdraw";
	/**
	 * Points to a different action than BANK, which targets account/add_bank_card; the two are
	 * distinct endpoints, not aliases.
	 */
	public static String ADD_BANK_PATH = BASE_PATH + "user/add_bank";
	/**
	 * Not a compile-time constant, so unlike IMG_BASE its value is read from this class at run
	 * time whenever it is used, after BASE_PATH was joined to it at class load.
	 */
	public static String GRAB_USER_LIST_PATH = BASE_PATH + "user/grab_user_list";
	// 抢单
	public static String GRAB_USER_INFO_PATH = BASE_PATH + "user/grab_user_info_o";
	// 我的鸟币
	public static String MY_GOLD_PATH = BASE_PATH + "Account/tn_gold_show";
	// 修改密码
	public static String CHANGE_PSD_PATH = BASE_PATH + "user/change";
	// 意见反馈
	public static String ADVICE_PATH = BASE_PATH + "Report/advice";
	// 添加地址
	public static String ADD_ADDRESS_PATH = BASE_PATH + "user/add_addr";
	// 我的账单
	public static String BILL_PATH = BASE_PATH + "Account/bill";
	// 账单汇总
	public static String BILL_SUM_PATH = BASE_PATH + "Account/bill_sum";
	// 两个地址列表(发货地址 收货地址)
	public static String ADDR_LIST_PATH = BASE_PATH + "Order/addr_list";
	// 地址列表设置默认地址
	public static String ADDR_SET_DEFULT_PATH = BASE_PATH + "user/opt_defult_addr";
	// 地址列表删除地址
	public static String ADDR_DELETE_PATH = BASE_PATH + "user/delete_addr";
	// 我的订单
	public static String ORDER_LIST_USER_PATH = BASE_PATH + "Order/order_list_user";
	// 投诉
	public static String COMPLAIN_PATH = BASE_PATH + "Order/complain";
	// 用户对订单评价
	public static String GIVE_CHAT_PATH = BASE_PATH + "Order/assess_order";
	// 获取个人和公司认证信息
	public static String VERIFY_INFO_PATH = BASE_PATH + "user/verify_info";
	// 向个人认证照片异步提交是否通过
	public static String PERSON_VERIFY_ISPASS_PATH = BASE_PATH + "user/person_verify_ispass";
	// 向公司认证照片异步提交是否通过
	public static String STORE_VERIFY_ISPASS_PATH = BASE_PATH + "user/store_verify_ispass";
	//用户个人信息
	public static String USER_INFO_PATH = BASE_PATH + "user/user_info";
	//用户公司信息
	public static String BUSS_INFO_PATH = BASE_PATH + "user/store_info";
	//编辑用户个人信息
	public static String EDIT_USER_PATH = BASE_PATH + "user/edit_user_info";
	//编辑用户公司信息
	public static String EDIT_STORE_PATH = BASE_PATH + "user/edit_store_info";
	/**
	 * The Report segment is capitalized here, while UPDATE_PHONE_PATH uses lowercase report.
	 * Nothing normalizes the strings, so each one is sent exactly as concatenated.
	 */
	public static String UPDATA_AZ_PATH = BASE_PATH + "Report/updata_az";
	// 支付宝回调地址
	public static String ALIPAY_NOTIFY_URL_PATH = "http://v4.courier-app.example/Api/Api/alipay_notify_url";
	//同步时间 gettime
	public static String GETTIME_PATH = BASE_PATH + "Order/gettime";
	//获取订单详情
	public static String ORDER_INFO_PATH = BASE_PATH + "Order/info";
	//编辑订单
	public static String EDIT_ORDER_PATH = BASE_PATH + "Order/edit_order";
	//检查鸟币
	public static String LIFT_GOLD_PATH = BASE_PATH + "Account/lift_gold";
	//用户取消订单
	public static String ORDER_CANCEL_USER_PATH = BASE_PATH + "Order/order_cancel_user";

	// 获取百度距离
	public static String DISTANCE = "http://api.map.baidu.com/direction/v1";

	/**
	 * This evaluates to BASE_PATH followed directly by Order/checkspay. The separating slash comes
	 * only from the trailing slash in BASE_PATH, so removing it would run the api folder and the
	 * segment together in every derived field.
	 */
	public static String CHECKSPAY = BASE_PATH + "Order/checkspay";

	//获取车辆信息
	public static String CARINFO = BASE_PATH + "city/city_car_infoall_new";
	//用户菜单
	public static String USERMENU = BASE_PATH + "city/usermenu";
	//检测车辆
	public static String CARCHECK = BASE_PATH + "city/city_car_check";
	//顺风车下单
	public static String CITYINFOSHUN = BASE_PATH + "city/car_info_shun";
	    //计价
	public static String CITYPRICE = BASE_PATH + "city/city_price";
	
	
	//    用户里程活动
	public static String TUNIAOLIST = BASE_PATH + "user/tuniao_list";
	//   用户信息通知
	public static String USERMESSAGE = BASE_PATH + "user/message_list";
	//  	我的好友
	public static String INVITER = BASE_PATH + "user/inviter";
	
	//   用户消息详情
	public static String USERMESSAGEDETAIL = BASE_PATH + "user/message_detail";
	//  用户资料

	public static String USERPROFIES = BASE_PATH + "user/profiles";
	       //个人头像上传
	public static String USERFACE = BASE_PATH + "user/modify_face";
	   //个人名字上传
	public static String USERNAME = BASE_PATH + "user/modify_username";
	   //个人手机号上传
	public static String USERPHONE = BASE_PATH + "user/change_phone";
	
	//      地址
	public static String GETADDR = BASE_PATH + "user/list_address";
	      //历史记录
	public static String GETHISTORY = BASE_PATH + "user/history_address";
	     //添加地址
	public static String ADDRESS = BASE_PATH + "user/address";
	     //删除地址
	public static String ADDRESSDEL = BASE_PATH + "user/del_address";
	     //设置默认地址
	public static String ADDRESSSTATUS = BASE_PATH + "user/set_default_address";
	
	
	//	绑定列表
	public static String LISTBIND = BASE_PATH + "user/list_bind";
	      //搜索绑定
	public static String BINDTUNIAO = BASE_PATH + "user/find_tuniao";
	      //解除绑定
	public static String DELTUNIAO = BASE_PATH + "user/del_bind";
	
	
	   //排单
	public static String PAIDAN = BASE_PATH + "order/paidan";
	
	
	
	//      下单信息
	public static String GOODSER_ADD = BASE_PATH + "carpool/goodser_add";
	      //下单列表
	public static String CARPOOL_GOODSER_LIST = BASE_PATH + "carpool/get_goodser_list";
	    //下单详情
	public static String CARPOOL_GET_GOODSER = BASE_PATH + "carpool/get_goodser";
	       //根据下单取司机
	public static String CARPOOL_DRIVER_GOODSER = BASE_PATH + "carpool/driver_for_goodser";
	      //用户取消订单
	public static String CARPOOL_GOODSER_CANCEL = BASE_PATH + "carpool/goodser_for_cancel";
	     //司机端取货
	public static String CARPOOL_GET_DRIVER = BASE_PATH + "carpool/get_driver";
	   //司机抢单详情
	public static String CARPOOL_GET_DRIVER_LIST = BASE_PATH + "carpool/get_driver_list";
	
	
	
	
	
	//       信息认证
	public static String SHIPPER_INFO = BASE_PATH + "user/shipper_info";
	        //获取信用
	public static String GETCREDIT = BASE_PATH + "comment/get_credit";
	
	
	
	
	
	//      下单信息
	public static String GOODSER_LINE = BASE_PATH + "line/add_goodser_line";
	      //下单列表
	public static String LINE_GOODSER_LIST = BASE_PATH + "line/get_goodser_list";
	    //下单详情
	public static String LINE_GET_GOODSER = BASE_PATH + "line/get_goodser_one";
	       //根据下单取司机
	public static String LINE_DRIVER_GOODSER = BASE_PATH + "line/goodser_get_driver";
	      //用户取消订单
	public static String LINE_GOODSER_CANCEL = BASE_PATH + "line/cancel_goodser";
	     //司机端取货
	public static String LINE_GET_DRIVER = BASE_PATH + "line/get_driver_one";
	   //司机抢单详情
	public static String LINE_GET_DRIVER_LIST = BASE_PATH + "line/get_driver_list";
	  //货主报价
	public static String LINE_GET_PRICE = BASE_PATH + "line/price_for_goodser";
	 //司机配送单据
	public static String LINE_CONFIG_DRIVER = BASE_PATH + "line/config_driver";
	/**
	 * Last of the line-segment group; like its neighbours it is a plain concatenation with
	 * BASE_PATH, evaluated once during static initialization.
	 */
	public static String LINE_SONG = BASE_PATH + "line/get_son_info";
	
	
	
	
	
	//      单位认证
	public static String SINGLECOMPANY = BASE_PATH + "verify/single_company";
	       //个人认证
	public static String SINGLEPERSON = BASE_PATH + "verify/single_person";
	
	
	
	
	
	
	
	
	
	//      钱包
	public static String GETMONEY = BASE_PATH + "account/get_money";
	     //充值
	public static String RECHARGE = BASE_PATH + "Account/recharge";
	   //钱包账单
	public static String BILL = BASE_PATH + "account/record";
	   //小红点
	public static String CHECKSTATUS = BASE_PATH + "order/checkstatus";
	
	
	//       延时修改订单
	public static String EDIT_ORDER = BASE_PATH + "order/edit_order";
	//       排单状态
	public static String ORDERS = BASE_PATH + "Order/order_list_pai";
	
	
	
	
	
	//      忘记密码
	public static String FORGET = BASE_PATH + "user/forget";

	//   添加意见
	public static String ADVICE = BASE_PATH + "user/add_leave";
	
	//   取消订单
	public static String CANCLE_ORDER = BASE_PATH + "Order/order_cancel_paidanren";
	
	       //添加投诉
	public static String COMPLAIN = BASE_PATH + "user/add_complain";
	
	     //添加申诉
	public static String APPEAL = BASE_PATH + "user/add_appeal";
	
	    //添加评价
	public static String PINGLUE = BASE_PATH + "Order/pinglun";
	   //评价详情
	public static String PINGLUNDESC = BASE_PATH + "order/pinglun_desc";
	   //我的评价
	public static String PINGLUNLIST = BASE_PATH + "user/pinglun_list";
	
	
     // 获取评论类型
	public static String GETTYPELIST = BASE_PATH + "comment/get_type_list";
	
	
	
	
	//        发票
	public static String INVOICE = BASE_PATH + "AccountUserInvoice/add_user_invoice";
	
	       //可开票金额
	public static String CANMONEY = BASE_PATH + "AccountUserInvoice/can_money";
	
	    //发票历史
	public static String INVOICELIST = BASE_PATH + "AccountUserInvoice/user_invoice_history";
	

	//      里程
	public static String MOTHMILL = BASE_PATH + "Account/get_month_mill";
	//      里程
	public static String YEARMILL = BASE_PATH + "Account/get_year_mill";


    //    分享
	public static String TASKFINISH = BASE_PATH + "task/task_finish";
	  // 是否已分享
	public static String ISSHARE = BASE_PATH + "task/is_share";
	//    我的绑定
	public static String MYBIND = BASE_PATH + "user/my_bind";
	//客户端更换手机号码
	public static String UPDATE_PHONE_PATH = BASE_PATH + "report/update_phone";
	
	
	//	     银行卡列表
	
	public static String LISTBANK = BASE_PATH + "account/bank_list";
	// 添加银行卡
	public static String BANK = BASE_PATH + "account/add_bank_card";
	//删除银行
	public static String DELBANK = BASE_PATH + "user/del_bank";
	
	     //默认银行卡
	public static String DEFBANK = BASE_PATH + "account/show_default_card";
	      //切换银行卡
	public static String CARDNUM = BASE_PATH + "account/swich_card_num";
	
	//      支付密码
	public static String PAYPWD = BASE_PATH + "Account/pay_pwd";
	     //修改密码
	public static String CHANGE = BASE_PATH + "user/change";
	      //提现
	public static String CASH = BASE_PATH + "Account/cash";
	     //支付密码
	public static String USERPAYPWD = BASE_PATH + "user/pay_pwd";
	
	
	//    等级
	public static String LEVEL = BASE_PATH + "user/level";
	
	
	
	
	//        佣金
	public static String GETYONGJIN = BASE_PATH + "Account/my_brokerage";
	    //佣金账单
	public static String YONGJINGBILL = BASE_PATH + "account/bill";
	       //提现
	public static String BROKERAGE = BASE_PATH + "Account/brokerage";

	// 退出登陆的接口
	public static String LOGINOUT_PATH = BASE_PATH + "user/logout";
	// 获取折扣的路由
	public static String ZHEKOU = BASE_PATH + "order/checkuserz";
}
