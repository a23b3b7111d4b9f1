/*
 * Holds the program's server locations as string constants: two scheme-and-host roots, a phone
 * number, several full web page addresses and many relative endpoint paths. The class has no
 * methods and no mutable state, and every field is a public static final String. The relative
 * paths begin with a slash and carry no host, so a caller must join each one to a root before use.
 * Only three fields are built here rather than written as literals; each joins a root to a query
 * prefix that ends in "areaCode=", and the caller supplies the area code value.
 */
package com.renbevia.tnpd.http;

/**
 * url
 */

public class ContentUrl {

    /**
     * Scheme and host with no trailing slash, so joining it to a path that begins with "/" gives
     * exactly one separator, as jijia below shows. Because it is a compile-time constant, Java
     * copies its value into every class that reads it, so a change here needs those classes
     * rebuilt too.
     */
    public static final String BASEURL = "https://api.shipper-app.example";

    /**
     * Second root, read here only by jijia_joint; like BASEURL it ends without a slash.
     */
    public static final String BASEURL_Joint = "https://joint.shipper-app.example";

    /**
     * Plain phone number text, not a URL or path, although it sits among them.
     */
    public static final String PHONE = "400-000-0000";

    /**
     * token and tokenRefresh are both under /oauth and differ only in their last segment, so a
     * swap between them still looks valid.
     */
    public static final String token = "/oauth/mytoken";

    public static final String tokenRefresh = "/oauth/token";

    /**
     * isExist, register and isVerification share the /user/ prefix, while most paths below begin
     * with /app/.
     */
    public static final String isExist = "/user/isExist";

    public static final String register = "/user/register";

    public static final String isVerification = "/user/isVerification";

    /**
     * portrait and nickname sit side by side under /app/info/modify/.
     */
    public static final String portrait = "/app/info/modify/portrait";

    public static final String nickname = "/app/info/modify/nickname";

    /**
     * verification is a prefix of enterprise and enterpriseInfo, which add one more segment under
     * it; verificationInfo is a sibling segment, not a child.
     */
    public static final String verification = "/app/info/get/verification";

    public static final String verificationInfo = "/app/info/get/verificationInfo";

    public static final String enterprise = "/app/info/get/verification/enterprise";

    public static final String enterpriseInfo = "/app/info/get/verification/enterpriseInfo";

    /**
     * mobile and unionid are the only paths under /auth.
     */
    public static final String mobile = "/auth/mobile";

    public static final String unionid = "/auth/unionid";

    public static final String partyMsg = "/user/party/login";

    public static final String password = "/app/info/forget/password";

    /**
     * other is index's path with /other appended, so the two differ only in that last segment.
     */
    public static final String index = "/app/user/index";

    public static final String other = "/app/user/index/other";

    public static final String userMsg = "/app/my/get/userMsg";

    /**
     * A single top-level segment with no prefix at all.
     */
    public static final String getVolume = "/getVolume";

    public static final String getMessage = "/user/getMessage";

    /**
     * bill and yearBill use separate month/ and year/ segments, while billDetail uses the joined
     * segment monthbill; keep each spelling as written.
     */
    public static final String bill = "/app/my/month/bill";

    public static final String billDetail = "/app/my/monthbill/detail";

    public static final String yearBill = "/app/my/year/bill";

    /**
     * Full https address of a web page, not a relative path, so it must not be joined to a root.
     */
    public static final String xiazai = "https://www.shipper-app.example/apps.html";

    public static final String goldExchange = "/app/my/get/goldExchange";

    public static final String goldExchangeIndex = "/app/my/get/goldExchangeIndex";

    public static final String account = "/app/my/get/account";

    /**
     * getExpressTips and getTips differ only in their /express/ or /small/ segment, and so do
     * quickcallexpress and quickcall.
     */
    public static final String getExpressTips = "/app/express/distribution/getTips";

    public static final String quickcallexpress = "/app/express/distribution/quickcall";

    public static final String getExpressOrderMsg = "/app/common/distribution/getExpressOrderMsg";

    public static final String getExpess = "/app/oneKey/distribution/getExpess";

    public static final String getSmall = "/app/oneKey/distribution/getSmall";

    public static final String getTuniao = "/app/common/tuniao/distribution/getTuniao";

    public static final String getSmallOrderMsg = "/app/common/distribution/getSmallOrderMsg";

    /**
     * This /app/collect/distribution group has query, add, delete and select paths for drivers and
     * the same four for enterprises, plus one telephone path for each.
     */
    public static final String driverTelephone = "/app/collect/distribution/driverTelephone";

    public static final String enterpriseTelephone = "/app/collect/distribution/enterpriseTelephone";

    public static final String queryDriver = "/app/collect/distribution/queryDriver";

    public static final String addDriver = "/app/collect/distribution/addDriver";

    public static final String deleteDriver = "/app/collect/distribution/deleteDriver";

    public static final String selectDriver = "/app/collect/distribution/selectDriver";

    public static final String queryEnterprise = "/app/collect/distribution/queryEnterprise";

    public static final String addEnterprise = "/app/collect/distribution/addEnterprise";

    public static final String deleteEnterprise = "/app/collect/distribution/deleteEnterprise";

    public static final String selectEnterprise = "/app/collect/distribution/selectEnterprise";

    public static final String getTips = "/app/small/distribution/getTips";

    public static final String quickcall = "/app/small/distribution/quickcall";

    /**
     * Four paths share /app/eleme/distribution here; elemeSendOrder further down uses the same
     * prefix.
     */
    public static final String elemeOrders = "/app/eleme/distribution/elemeOrders";

    public static final String elemeOrderDelete = "/app/eleme/distribution/elemeOrderDelete";

    public static final String infoDisplay = "/app/eleme/distribution/infoDisplay";

    public static final String elemeOrderCount = "/app/eleme/distribution/elemeOrderCount";

    /**
     * Both parts are constants, so the join happens at compile time. The value ends in
     * "areaCode=", so the caller appends the code; for example, a code of 123 gives BASEURL +
     * "/h5/share/getRules?areaCode=123".
     */
    public static final String jijia = BASEURL + "/h5/share/getRules?areaCode=";

    /**
     * Same root and query prefix as jijia; only the last path segment differs.
     */
    public static final String jijia_ems = BASEURL + "/h5/share/getEmsRules?areaCode=";

    /**
     * Built on BASEURL_Joint instead of BASEURL, with its own /joint/priceRule path.
     */
    public static final String jijia_joint = BASEURL_Joint + "/joint/priceRule?areaCode=";

    /**
     * logo is under /app/ems/distribution, while getEmsLogo and getEmsTraces are under
     * /base/app/ems, so these paths differ in more than their last segment.
     */
    public static final String logo = "/app/ems/distribution/logo";

    public static final String getEmsLogo = "/base/app/ems/getEmsLogo";

    public static final String getEmsTraces = "/base/app/ems/getEmsTraces";

    /**
     * The price checks for small and express orders sit under /base/app/..., while the matching
     * send and resend paths sit under /app/...
     */
    public static final String smallCheckTotalPrice = "/base/app/small/distribution/checkTotalPrice";

    public static final String smallSentOrderSmall = "/app/small/distribution/sentOrderSmall";

    public static final String resentOrderSmall = "/app/small/distribution/resentOrderSmall";

    public static final String getDemandShow = "/base/app/getDemandShow";

    public static final String setDemandTags = "/base/app/tag/user/setDemandTags";

    /**
     * selectCompleteList, selectSpecialList and the getOrder...Detail paths further down all share
     * /app/common/detail/distribution.
     */
    public static final String selectCompleteList = "/app/common/detail/distribution/selectCompleteList";

    public static final String distributionCheckTotalPrice = "/base/app/express/distribution/checkTotalPrice";

    public static final String distributionSentOrderExpress = "/app/express/distribution/sentOrderExpress";

    public static final String resentOrderExpress = "/app/express/distribution/resentOrderExpress";

    public static final String selectSpecial = "/app/common/distribution/selectSpecial";

    public static final String selectSpecialMain = "/app/common/distribution/selectSpecialMain";

    /**
     * createOrderAmount appears under the special, complete and line prefixes, and the three
     * fields differ only in that segment.
     */
    public static final String specialCreateOrderAmount = "/app/special/distribution/createOrderAmount";

    public static final String sentOrderSpecial = "/app/special/distribution/sentOrderSpecial";

    public static final String resentOrderSpecial = "/app/special/distribution/resentOrderSpecial";

    public static final String getSpecialOffer = "/app/special/distribution/getSpecialOffer";

    public static final String specialConfirm = "/app/special/distribution/confirm";

    /**
     * One of the paths under /orderJoint, a prefix with no /app segment; the joint order status,
     * detail, cancel, resend and tracking paths use it too.
     */
    public static final String queryAllCityPoint = "/orderJoint/queryAllCityPoint";

    public static final String orderStatus = "/orderJoint/orderStatus";

    public static final String findOrderDetail = "/orderJoint/findOrderDetail";

    /**
     * The last segment here is orderPrice, not checkTotalPrice as in the small and express price
     * checks.
     */
    public static final String jointCheckTotalPrice = "/orderJoint/orderPrice";

    public static final String selectSpecialList = "/app/common/detail/distribution/selectSpecialList";

    public static final String getEnterpriseInfo = "/enterprise/getEnterpriseInfo";

    public static final String jointCancelOrder = "/orderJoint/cancelOrder";

    public static final String jointResendOrder = "/orderJoint/resendOrder";

    public static final String getCompleteOffer = "/app/complete/distribution/getcompleteOffer";

    public static final String queryOrderNode = "/orderJoint/queryOrderNode";

    public static final String exceptionOrder = "/orderJoint/exceptionOrder";

    public static final String completeCreateOrderAmount = "/app/complete/distribution/createOrderAmount";

    public static final String resentOrderComplete = "/app/complete/distribution/resentOrderComplete";

    public static final String lineCreateOrderAmount = "/app/line/distribution/createOrderAmount";

    public static final String sentOrderLine = "/app/line/distribution/sentOrderLine";

    public static final String completeConfirm = "/app/complete/distribution/confirm";

    public static final String getCompleteOrderMsg = "/app/common/distribution/getCompleteOrderMsg";

    public static final String deliver = "/app/complete/distribution/deliver";

    /**
     * The only path under /app/driver.
     */
    public static final String receiptOrder = "/app/driver/distribution/receipt/order";

    public static final String resentOrderLine = "/app/line/distribution/resentOrderLine";

    /**
     * getPictureShow, getModelsChoose, getModuleShow and getSpecialCar sit directly under /base
     * with no /app segment.
     */
    public static final String getPictureShow = "/base/getPictureShow";

    public static final String getModelsChoose = "/base/getModelsChoose";

    public static final String getModuleShow = "/base/getModuleShow";

    /**
     * paymentOrder and paymentOperations are under /app/pay/distribution, while payIndex,
     * directPay and plusMoney are under /app/common/pay/distribution.
     */
    public static final String paymentOrder = "/app/pay/distribution/paymentOrder";

    public static final String paymentOperations = "/app/pay/distribution/paymentOperations";

    /**
     * The segment keeps its uppercase P; URL paths are case-sensitive, so it must stay exactly as
     * written.
     */
    public static final String payIndex = "/app/common/pay/distribution/PayIndex";

    /**
     * Full address whose route comes after '#'; the fragment is not sent to the server, so the
     * page itself reads the route.
     */
    public static final String reward = "http://h5.shipper-app.example/#/awardRules";

    public static final String directPay = "/app/common/pay/distribution/directPay";

    /**
     * The insurance paths, msg, purchase and queryPolicy, share /app/insurance/distribution.
     */
    public static final String insuranceMsg = "/app/insurance/distribution/msg";

    public static final String insurancePurchase = "/app/insurance/distribution/purchase";

    public static final String queryPolicy = "/app/insurance/distribution/queryPolicy";

    /**
     * action, central and receiveAwards share /app/info/task.
     */
    public static final String action = "/app/info/task/action";

    public static final String central = "/app/info/task/central";

    public static final String plusMoney = "/app/common/pay/distribution/plusMoneyWx";

    public static final String receiveAwards = "/app/info/task/receiveAwards";

    /**
     * share and shareNotice are the only paths under /app/share.
     */
    public static final String share = "/app/share/info";

    public static final String shareNotice = "/app/share/notice";

    public static final String record = "/app/info/invite/record";

    /**
     * feedback, creditLog and creditPage share /app/info/credit.
     */
    public static final String feedback = "/app/info/credit/feedback";

    public static final String creditLog = "/app/info/credit/log";

    public static final String creditPage = "/app/info/credit/page";

    public static final String loginMsg = "/app/user/loginMsg";

    public static final String orderAppraise = "/app/common/appraise/distribution/orderAppraise";

    /**
     * All seven withdraw paths share /app/my/withdraw, including confirm and companyAccount, whose
     * field names do not say so.
     */
    public static final String withdrawPage = "/app/my/withdraw/page";

    public static final String withdrawList = "/app/my/withdraw/list";

    public static final String withdrawUpdate = "/app/my/withdraw/update";

    public static final String withdrawDelete = "/app/my/withdraw/delete";

    public static final String withdrawAccount = "/app/my/withdraw/account";

    public static final String confirm = "/app/my/withdraw/confirm";

    public static final String companyAccount = "/app/my/withdraw/company/account";

    public static final String elemeSendOrder = "/app/eleme/distribution/elemeSendOrder";

    /**
     * The address paths under /app/user/distribution include getCollectAddressList and
     * updateCollectDefault further down, but getCollectDefault sits under /base/app/distribution
     * instead.
     */
    public static final String addCollectAddress = "/app/user/distribution/addCollectAddress";

    public static final String getHistoryAddress = "/app/user/distribution/getHistoryAddress";

    public static final String delCollectAddress = "/app/user/distribution/delCollectAddress";

    public static final String getLineOffer = "/app/line/distribution/getLineOffer";

    public static final String getOrderExpressDetail = "/app/common/detail/distribution/getOrderExpressDetail";

    public static final String getOrderSmallDetail = "/app/common/detail/distribution/getOrderSmallDetail";

    public static final String getOrderLineDetail = "/app/common/detail/distribution/getOrderLineDetail";

    public static final String getOrderEmsDetail = "/app/common/detail/distribution/getOrderEmsDetail";

    /**
     * The three blacklist paths sit directly under /app.
     */
    public static final String addBlackList = "/app/addBlackList";

    public static final String selectBlackList = "/app/selectBlackList";

    public static final String deleteBlackList = "/app/deleteBlackList";

    public static final String pushOrderToDriver = "/orderJoint/pushOrderToDriver";

    public static final String resentOrderEms = "/app/ems/distribution/resentOrderEms";

    public static final String getPathTracking = "/orderJoint/getPathTracking";

    public static final String getLineOrderMsg = "/app/common/distribution/getLineOrderMsg";

    /**
     * getDriverList and getDriverPosition share /driver.
     */
    public static final String getDriverList = "/driver/getDriverList";

    public static final String getDriverPosition = "/driver/getDriverPosition";

    public static final String getEmsOrderMsg = "/app/common/distribution/getEmsOrderMsg";

    /**
     * Full https address of a web page, not a relative path.
     */
    public static final String baoxian = "https://files.shipper-app.example/html/baoxian/baoxian.html";

    /**
     * doTask and doEnd share the special order prefix.
     */
    public static final String doTask = "/app/special/distribution/doTask";

    public static final String doEnd = "/app/special/distribution/doEnd";

    /**
     * Six cancel paths share /app/common/punish/distribution and differ only in the order type
     * inside the last segment.
     */
    public static final String orderSmallChangeCancel = "/app/common/punish/distribution/orderSmallChangeCancel";

    public static final String orderExpressChangeCancel = "/app/common/punish/distribution/orderExpressChangeCancel";

    public static final String orderLineChangeCancel = "/app/common/punish/distribution/orderLineChangeCancel";

    public static final String orderSpecialChangeCancel = "/app/common/punish/distribution/orderSpecialChangeCancel";

    public static final String orderCompleteChangeCancel = "/app/common/punish/distribution/orderCompleteChangeCancel";

    public static final String orderEmsChangeCancel = "/app/common/punish/distribution/orderEmsChangeCancel";

    public static final String getCollectDefault = "/base/app/distribution/getCollectDefault";

    public static final String getCollectAddressList = "/app/user/distribution/getCollectAddressList";

    public static final String updateCollectDefault = "/app/user/distribution/updateCollectDefault";

    /**
     * The only path under /app/sms/msg.
     */
    public static final String shipper = "/app/sms/msg/shipper";

    public static final String getSpecialCar = "/base/getSpecialCar";

    /**
     * getComplaintTable, getAppraiseList and sendComplaint share /app/user/distribution.
     */
    public static final String getComplaintTable = "/app/user/distribution/getComplaintTable";

    public static final String getAppraiseList = "/app/user/distribution/getAppraiseList";

    public static final String sendComplaint = "/app/user/distribution/sendComplaint";

    /**
     * xingyong and help are full addresses of two pages in the same /help/ directory on one host.
     */
    public static final String xingyong = "https://help.shipper-app.example/help/huozhuxyz.html";

    public static final String help = "https://help.shipper-app.example/help/huozhu.html";
}
