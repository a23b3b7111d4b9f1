/*
 * Declares the app's server endpoints for Retrofit: each method only describes a request, and the
 * Call it returns does nothing until the caller runs execute() or enqueue(), and each Call runs
 * once. Paths come from ContentUrl and must be compile-time constants to sit in the @POST
 * annotations. The form-field calls build their body from a map, and all the others take a ready
 * RequestBody. A typed BaseCallModel tells the converter which bean to build for the reply's data.
 * The raw BaseCallModel is used where callers need only the outcome, and List payloads parse a
 * JSON array.
 */
package com.renbevia.tnpd.http;

import com.renbevia.tnpd.bean.AccountBean;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.bean.AppraiseListBean;
import com.renbevia.tnpd.bean.BannerBean;
import com.renbevia.tnpd.bean.BillBean;
import com.renbevia.tnpd.bean.BillDayBean;
import com.renbevia.tnpd.bean.BlackBean;
import com.renbevia.tnpd.bean.CarLengthBean;
import com.renbevia.tnpd.bean.CarMapBean;
import com.renbevia.tnpd.bean.CardListBean;
import com.renbevia.tnpd.bean.CashBean;
import com.renbevia.tnpd.bean.CompanyBean;
import com.renbevia.tnpd.bean.CompanyIdentifyBean;
import com.renbevia.tnpd.bean.ComplaintTableBean;
import com.renbevia.tnpd.bean.CreditListBean;
import com.renbevia.tnpd.bean.CreditPageBean;
import com.renbevia.tnpd.bean.DriverBean;
import com.renbevia.tnpd.bean.ElemeOderBean;
import com.renbevia.tnpd.bean.EmsBean;
import com.renbevia.tnpd.bean.ExceptionJointBean;
import com.renbevia.tnpd.bean.GoldExchangeBean;
import com.renbevia.tnpd.bean.HomePageBean;
import com.renbevia.tnpd.bean.InfoDisplayBean;
import com.renbevia.tnpd.bean.InsuranceBean;
import com.renbevia.tnpd.bean.InsuranceInfoBean;
import com.renbevia.tnpd.bean.InviteInfoBean;
import com.renbevia.tnpd.bean.LoginExistBean;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.bean.NetBean;
import com.renbevia.tnpd.bean.OneKeyBean;
import com.renbevia.tnpd.bean.OrderBean;
import com.renbevia.tnpd.bean.OrderDetailBean;
import com.renbevia.tnpd.bean.OrderOfferBean;
import com.renbevia.tnpd.bean.PayFreightBean;
import com.renbevia.tnpd.bean.PersonalDetailBean;
import com.renbevia.tnpd.bean.PhoneBean;
import com.renbevia.tnpd.bean.PurchaseBean;
import com.renbevia.tnpd.bean.RechargeBean;
import com.renbevia.tnpd.bean.SendOrderBean;
import com.renbevia.tnpd.bean.ShareBean;
import com.renbevia.tnpd.bean.ShipperBean;
import com.renbevia.tnpd.bean.TagBean;
import com.renbevia.tnpd.bean.TaskBean;
import com.renbevia.tnpd.bean.TipsBean;
import com.renbevia.tnpd.bean.TokenBean;
import com.renbevia.tnpd.bean.TotalPriceBean;
import com.renbevia.tnpd.bean.TracesCompanyBean;
import com.renbevia.tnpd.bean.TracingBean;
import com.renbevia.tnpd.bean.UserJointPageBean;
import com.renbevia.tnpd.bean.UserMsgBean;
import com.renbevia.tnpd.bean.UserPageBean;
import com.renbevia.tnpd.getui.PushBean;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The server calls of the new generation. ActionHelp builds it on the main host, the joint host
 * and, without the token interceptor, for the token service. Each method is named after the
 * ContentUrl constant holding its path. The calls post a JSON body and answer the BaseCallModel
 * envelope; the token-service calls post form fields and answer a bare TokenBean.
 */
public interface CallService {

    /**
     * Password login on the token service (grant_type, username, password, scope). Answers a bare
     * TokenBean, not the BaseCallModel envelope.
     */
    @FormUrlEncoded
    @POST(ContentUrl.token)
    Call<TokenBean> token(@FieldMap Map<String, String> params);

    /**
     * Swaps the refresh token for new tokens (grant_type=refresh_token, refresh_token). Run
     * synchronously by TokenInterceptor.
     */
    @FormUrlEncoded
    @POST(ContentUrl.tokenRefresh)
    Call<TokenBean> tokenRefresh(@FieldMap Map<String, String> params);

    /**
     * Answers with LoginExistBean data. Like every call from here on, the RequestBody is sent
     * exactly as built, so the caller fixes both the JSON text and its media type.
     */
    @POST(ContentUrl.isExist)
    Call<BaseCallModel<LoginExistBean>> isExist(@Body RequestBody body);

    /**
     * Raw BaseCallModel: any reply data is not mapped to a bean, so a caller can rely only on the
     * envelope's own outcome.
     */
    @POST(ContentUrl.register)
    Call<BaseCallModel> register(@Body RequestBody body);

    @POST(ContentUrl.isVerification)
    Call<BaseCallModel> isVerification(@Body RequestBody body);

    /**
     * The reply carries no profile, so a screen that wants the new value must keep its own copy or
     * fetch userMsg again.
     */
    @POST(ContentUrl.portrait)
    Call<BaseCallModel> portrait(@Body RequestBody body);

    @POST(ContentUrl.nickname)
    Call<BaseCallModel> nickname(@Body RequestBody body);

    /**
     * Submits the personal verification; the stored result is read back separately through
     * verificationInfo as a PersonalDetailBean.
     */
    @POST(ContentUrl.verification)
    Call<BaseCallModel> verification(@Body RequestBody body);

    @POST(ContentUrl.verificationInfo)
    Call<BaseCallModel<PersonalDetailBean>> verificationInfo(@Body RequestBody body);

    /**
     * Same split as verification: enterprise submits, and enterpriseInfo reads the
     * CompanyIdentifyBean back.
     */
    @POST(ContentUrl.enterprise)
    Call<BaseCallModel> enterprise(@Body RequestBody body);

    @POST(ContentUrl.enterpriseInfo)
    Call<BaseCallModel<CompanyIdentifyBean>> enterpriseInfo(@Body RequestBody body);

    /**
     * SMS-code login (smsCode, mobile). The phone number also goes in the query string.
     */
    @FormUrlEncoded
    @POST(ContentUrl.mobile)
    Call<TokenBean> mobile(@Query("mobile") String mobile, @FieldMap Map<String, String> params);

    /**
     * Login with a QQ/WeChat unionid (providerId, unionid); code 500 means the id is not bound to
     * a phone number yet.
     */
    @FormUrlEncoded
    @POST(ContentUrl.unionid)
    Call<TokenBean> unionid(@FieldMap Map<String, String> params);

    @POST(ContentUrl.partyMsg)
    Call<BaseCallModel> partyMsg(@Body RequestBody body);

    @POST(ContentUrl.password)
    Call<BaseCallModel> password(@Body RequestBody body);

    @POST(ContentUrl.index)
    Call<BaseCallModel<HomePageBean>> index(@Body RequestBody body);

    /**
     * Another user's page as UserPageBean; the signed-in user's own data comes from userMsg
     * instead.
     */
    @POST(ContentUrl.other)
    Call<BaseCallModel<UserPageBean>> other(@Body RequestBody body);

    /**
     * UserMsgBean also carries the newest build number and its download URL, so the same call
     * serves both profile loading and update checks.
     */
    @POST(ContentUrl.userMsg)
    Call<BaseCallModel<UserMsgBean>> userMsg(@Body RequestBody body);

    /**
     * Data is a JSON array of plain strings, parsed straight to List<String> with no bean.
     */
    @POST(ContentUrl.getVolume)
    Call<BaseCallModel<List<String>>> getVolume(@Body RequestBody body);

    @POST(ContentUrl.getMessage)
    Call<BaseCallModel> getMessage(@Body RequestBody body);

    /**
     * bill and yearBill share BillBean, so one parser serves both; billDetail returns the separate
     * BillDayBean.
     */
    @POST(ContentUrl.bill)
    Call<BaseCallModel<BillBean>> bill(@Body RequestBody body);

    @POST(ContentUrl.billDetail)
    Call<BaseCallModel<BillDayBean>> billDetail(@Body RequestBody body);

    @POST(ContentUrl.yearBill)
    Call<BaseCallModel<BillBean>> yearBill(@Body RequestBody body);

    /**
     * goldExchange answers raw and carries no updated page data, which only goldExchangeIndex
     * returns as a GoldExchangeBean.
     */
    @POST(ContentUrl.goldExchange)
    Call<BaseCallModel> goldExchange(@Body RequestBody body);

    @POST(ContentUrl.goldExchangeIndex)
    Call<BaseCallModel<GoldExchangeBean>> goldExchangeIndex(@Body RequestBody body);

    @POST(ContentUrl.account)
    Call<BaseCallModel<AccountBean>> account(@Body RequestBody body);

    /**
     * TipsBean holds one comma-separated string, not a list, so callers must split it to get the
     * amounts; getTips below returns the same type for the other order flow.
     */
    @POST(ContentUrl.getExpressTips)
    Call<BaseCallModel<TipsBean>> getExpressTips(@Body RequestBody body);

    /**
     * Placing an order answers SendOrderBean, the same type that the other send, resend and push
     * calls below return.
     */
    @POST(ContentUrl.quickcallexpress)
    Call<BaseCallModel<SendOrderBean>> quickcallexpress(@Body RequestBody body);

    @POST(ContentUrl.getExpressOrderMsg)
    Call<BaseCallModel<OrderBean>> getExpressOrderMsg(@Body RequestBody body);

    /**
     * getExpess and getSmall share OneKeyBean, so the screens for both order kinds parse one
     * shape.
     */
    @POST(ContentUrl.getExpess)
    Call<BaseCallModel<OneKeyBean>> getExpess(@Body RequestBody body);

    @POST(ContentUrl.getSmall)
    Call<BaseCallModel<OneKeyBean>> getSmall(@Body RequestBody body);

    @POST(ContentUrl.getTuniao)
    Call<BaseCallModel<SendOrderBean>> getTuniao(@Body RequestBody body);

    @POST(ContentUrl.getSmallOrderMsg)
    Call<BaseCallModel<OrderBean>> getSmallOrderMsg(@Body RequestBody body);

    /**
     * Data is a JSON array of PhoneBean contacts. isRegister and isCollect arrive as 1 or 2, and
     * only isCollect has a setter, so a row can be flipped to collected in memory.
     */
    @POST(ContentUrl.driverTelephone)
    Call<BaseCallModel<List<PhoneBean>>> driverTelephone(@Body RequestBody body);

    @POST(ContentUrl.enterpriseTelephone)
    Call<BaseCallModel<List<PhoneBean>>> enterpriseTelephone(@Body RequestBody body);

    /**
     * queryDriver and selectDriver both answer DriverBean; addDriver and deleteDriver answer raw,
     * so no list comes back with them.
     */
    @POST(ContentUrl.queryDriver)
    Call<BaseCallModel<DriverBean>> queryDriver(@Body RequestBody body);

    @POST(ContentUrl.addDriver)
    Call<BaseCallModel> addDriver(@Body RequestBody body);

    @POST(ContentUrl.deleteDriver)
    Call<BaseCallModel> deleteDriver(@Body RequestBody body);

    @POST(ContentUrl.selectDriver)
    Call<BaseCallModel<DriverBean>> selectDriver(@Body RequestBody body);

    /**
     * Enterprise counterparts of the driver calls, with CompanyBean in place of DriverBean.
     */
    @POST(ContentUrl.queryEnterprise)
    Call<BaseCallModel<CompanyBean>> queryEnterprise(@Body RequestBody body);

    @POST(ContentUrl.addEnterprise)
    Call<BaseCallModel> addEnterprise(@Body RequestBody body);

    @POST(ContentUrl.deleteEnterprise)
    Call<BaseCallModel> deleteEnterprise(@Body RequestBody body);

    @POST(ContentUrl.selectEnterprise)
    Call<BaseCallModel<CompanyBean>> selectEnterprise(@Body RequestBody body);

    @POST(ContentUrl.getTips)
    Call<BaseCallModel<TipsBean>> getTips(@Body RequestBody body);

    @POST(ContentUrl.quickcall)
    Call<BaseCallModel<SendOrderBean>> quickcall(@Body RequestBody body);

    @POST(ContentUrl.elemeOrders)
    Call<BaseCallModel<ElemeOderBean>> elemeOrders(@Body RequestBody body);

    @POST(ContentUrl.elemeOrderDelete)
    Call<BaseCallModel> elemeOrderDelete(@Body RequestBody body);

    @POST(ContentUrl.infoDisplay)
    Call<BaseCallModel<InfoDisplayBean>> infoDisplay(@Body RequestBody body);

    /**
     * Reuses TotalPriceBean, the same shape as the price-check calls below.
     */
    @POST(ContentUrl.elemeOrderCount)
    Call<BaseCallModel<TotalPriceBean>> elemeOrderCount(@Body RequestBody body);

    @POST(ContentUrl.logo)
    Call<BaseCallModel<SendOrderBean>> logo(@Body RequestBody body);

    @POST(ContentUrl.getEmsLogo)
    Call<BaseCallModel<EmsBean>> getEmsLogo(@Body RequestBody body);

    /**
     * Reply is TracesCompanyBean, a list of time and station steps; queryOrderNode below reuses
     * the same list shape.
     */
    @POST(ContentUrl.getEmsTraces)
    Call<BaseCallModel<TracesCompanyBean>> getEmsTraces(@Body RequestBody body);

    /**
     * The price checks for small, distribution and joint orders all answer TotalPriceBean.
     */
    @POST(ContentUrl.smallCheckTotalPrice)
    Call<BaseCallModel<TotalPriceBean>> smallCheckTotalPrice(@Body RequestBody body);

    @POST(ContentUrl.smallSentOrderSmall)
    Call<BaseCallModel<SendOrderBean>> smallSentOrderSmall(@Body RequestBody body);

    /**
     * Resends for small, express, joint and EMS orders answer SendOrderBean, while those for
     * special, complete and line orders answer raw, so only the first group gets new order data
     * back.
     */
    @POST(ContentUrl.resentOrderSmall)
    Call<BaseCallModel<SendOrderBean>> resentOrderSmall(@Body RequestBody body);

    @POST(ContentUrl.getDemandShow)
    Call<BaseCallModel<TagBean>> getDemandShow(@Body RequestBody body);

    /**
     * Answers the same TagBean as getDemandShow, so the reply can replace the shown tags. The tags
     * travel as TagsBaseBean objects of code, name and select.
     */
    @POST(ContentUrl.setDemandTags)
    Call<BaseCallModel<TagBean>> setDemandTags(@Body RequestBody body);

    @POST(ContentUrl.selectCompleteList)
    Call<BaseCallModel<OrderDetailBean>> selectCompleteList(@Body RequestBody body);

    @POST(ContentUrl.distributionCheckTotalPrice)
    Call<BaseCallModel<TotalPriceBean>> distributionCheckTotalPrice(@Body RequestBody body);

    @POST(ContentUrl.distributionSentOrderExpress)
    Call<BaseCallModel<SendOrderBean>> distributionSentOrderExpress(@Body RequestBody body);

    @POST(ContentUrl.resentOrderExpress)
    Call<BaseCallModel<SendOrderBean>> resentOrderExpress(@Body RequestBody body);

    /**
     * Both answer OrderOfferBean, as do getCompleteOrderMsg and getLineOrderMsg.
     */
    @POST(ContentUrl.selectSpecial)
    Call<BaseCallModel<OrderOfferBean>> selectSpecial(@Body RequestBody body);

    @POST(ContentUrl.selectSpecialMain)
    Call<BaseCallModel<OrderOfferBean>> selectSpecialMain(@Body RequestBody body);

    /**
     * Raw reply; the amount-creating steps for special, complete and line orders return no bean.
     */
    @POST(ContentUrl.specialCreateOrderAmount)
    Call<BaseCallModel> specialCreateOrderAmount(@Body RequestBody body);

    @POST(ContentUrl.sentOrderSpecial)
    Call<BaseCallModel> sentOrderSpecial(@Body RequestBody body);

    @POST(ContentUrl.resentOrderSpecial)
    Call<BaseCallModel> resentOrderSpecial(@Body RequestBody body);

    /**
     * Offers come back as DriverBean, as in getCompleteOffer, while getLineOffer answers
     * CompanyBean instead.
     */
    @POST(ContentUrl.getSpecialOffer)
    Call<BaseCallModel<DriverBean>> getSpecialOffer(@Body RequestBody body);

    /**
     * Confirming a special offer answers raw; completeConfirm does the same for complete orders.
     */
    @POST(ContentUrl.specialConfirm)
    Call<BaseCallModel> specialConfirm(@Body RequestBody body);

    /**
     * Data is a JSON array of NetBean; an empty array yields an empty list under the usual
     * converter.
     */
    @POST(ContentUrl.queryAllCityPoint)
    Call<BaseCallModel<List<NetBean>>> queryAllCityPoint(@Body RequestBody body);

    /**
     * Answers OrderBean, the same type as the get*OrderMsg calls.
     */
    @POST(ContentUrl.orderStatus)
    Call<BaseCallModel<OrderBean>> orderStatus(@Body RequestBody body);

    /**
     * OrderDetailBean is shared by this call, the complete and special lists, and each per-kind
     * get*Detail call.
     */
    @POST(ContentUrl.findOrderDetail)
    Call<BaseCallModel<OrderDetailBean>> findOrderDetail(@Body RequestBody body);

    @POST(ContentUrl.jointCheckTotalPrice)
    Call<BaseCallModel<TotalPriceBean>> jointCheckTotalPrice(@Body RequestBody body);

    @POST(ContentUrl.selectSpecialList)
    Call<BaseCallModel<OrderDetailBean>> selectSpecialList(@Body RequestBody body);

    @POST(ContentUrl.getEnterpriseInfo)
    Call<BaseCallModel<UserJointPageBean>> getEnterpriseInfo(@Body RequestBody body);

    @POST(ContentUrl.jointCancelOrder)
    Call<BaseCallModel> jointCancelOrder(@Body RequestBody body);

    @POST(ContentUrl.jointResendOrder)
    Call<BaseCallModel<SendOrderBean>> jointResendOrder(@Body RequestBody body);

    @POST(ContentUrl.getCompleteOffer)
    Call<BaseCallModel<DriverBean>> getCompleteOffer(@Body RequestBody body);

    @POST(ContentUrl.queryOrderNode)
    Call<BaseCallModel<TracesCompanyBean>> queryOrderNode(@Body RequestBody body);

    @POST(ContentUrl.exceptionOrder)
    Call<BaseCallModel<ExceptionJointBean>> exceptionOrder(@Body RequestBody body);

    @POST(ContentUrl.completeCreateOrderAmount)
    Call<BaseCallModel> completeCreateOrderAmount(@Body RequestBody body);

    @POST(ContentUrl.resentOrderComplete)
    Call<BaseCallModel> resentOrderComplete(@Body RequestBody body);

    @POST(ContentUrl.lineCreateOrderAmount)
    Call<BaseCallModel> lineCreateOrderAmount(@Body RequestBody body);

    @POST(ContentUrl.sentOrderLine)
    Call<BaseCallModel> sentOrderLine(@Body RequestBody body);

    @POST(ContentUrl.completeConfirm)
    Call<BaseCallModel> completeConfirm(@Body RequestBody body);

    @POST(ContentUrl.getCompleteOrderMsg)
    Call<BaseCallModel<OrderOfferBean>> getCompleteOrderMsg(@Body RequestBody body);

    @POST(ContentUrl.deliver)
    Call<BaseCallModel> deliver(@Body RequestBody body);

    /**
     * Answers a PushBean, the same type an order push arrives in, so one handler can treat the
     * reply and a push alike.
     */
    @POST(ContentUrl.receiptOrder)
    Call<BaseCallModel<PushBean>> receiptOrder(@Body RequestBody body);

    @POST(ContentUrl.resentOrderLine)
    Call<BaseCallModel> resentOrderLine(@Body RequestBody body);

    @POST(ContentUrl.getPictureShow)
    Call<BaseCallModel<BannerBean>> getPictureShow(@Body RequestBody body);

    @POST(ContentUrl.getModelsChoose)
    Call<BaseCallModel<CarLengthBean>> getModelsChoose(@Body RequestBody body);

    @POST(ContentUrl.getModuleShow)
    Call<BaseCallModel<MainBean>> getModuleShow(@Body RequestBody body);

    /**
     * paymentOrder, paymentOperations and plusMoney answer RechargeBean. Per that class, either
     * the Alipay string or the WeChat fields carry the order, already signed by the server.
     */
    @POST(ContentUrl.paymentOrder)
    Call<BaseCallModel<RechargeBean>> paymentOrder(@Body RequestBody body);

    @POST(ContentUrl.paymentOperations)
    Call<BaseCallModel<RechargeBean>> paymentOperations(@Body RequestBody body);

    /**
     * PayFreightBean gives the amount as a string plus the driver it is paid to.
     */
    @POST(ContentUrl.payIndex)
    Call<BaseCallModel<PayFreightBean>> payIndex(@Body RequestBody body);

    /**
     * Answers SendOrderBean rather than RechargeBean, so it returns order data, not payment
     * parameters.
     */
    @POST(ContentUrl.directPay)
    Call<BaseCallModel<SendOrderBean>> directPay(@Body RequestBody body);

    @POST(ContentUrl.insuranceMsg)
    Call<BaseCallModel<InsuranceBean>> insuranceMsg(@Body RequestBody body);

    @POST(ContentUrl.insurancePurchase)
    Call<BaseCallModel<PurchaseBean>> insurancePurchase(@Body RequestBody body);

    @POST(ContentUrl.queryPolicy)
    Call<BaseCallModel<InsuranceInfoBean>> queryPolicy(@Body RequestBody body);

    @POST(ContentUrl.action)
    Call<BaseCallModel> action(@Body RequestBody body);

    /**
     * TaskBean reply. receiveAwards, doTask and doEnd answer raw, so after them the task list
     * changes only if central is called again or rewardStatus is set locally.
     */
    @POST(ContentUrl.central)
    Call<BaseCallModel<TaskBean>> central(@Body RequestBody body);

    @POST(ContentUrl.plusMoney)
    Call<BaseCallModel<RechargeBean>> plusMoney(@Body RequestBody body);

    @POST(ContentUrl.receiveAwards)
    Call<BaseCallModel> receiveAwards(@Body RequestBody body);

    /**
     * ShareBean gives the page URL and picture; shareNotice answers raw.
     */
    @POST(ContentUrl.share)
    Call<BaseCallModel<ShareBean>> share(@Body RequestBody body);

    @POST(ContentUrl.shareNotice)
    Call<BaseCallModel> shareNotice(@Body RequestBody body);

    @POST(ContentUrl.record)
    Call<BaseCallModel<InviteInfoBean>> record(@Body RequestBody body);

    @POST(ContentUrl.feedback)
    Call<BaseCallModel> feedback(@Body RequestBody body);

    @POST(ContentUrl.creditLog)
    Call<BaseCallModel<CreditListBean>> creditLog(@Body RequestBody body);

    @POST(ContentUrl.creditPage)
    Call<BaseCallModel<CreditPageBean>> creditPage(@Body RequestBody body);

    @POST(ContentUrl.loginMsg)
    Call<BaseCallModel> loginMsg(@Body RequestBody body);

    @POST(ContentUrl.orderAppraise)
    Call<BaseCallModel> orderAppraise(@Body RequestBody body);

    /**
     * withdrawPage and withdrawList load data, while the update, delete and account calls answer
     * raw.
     */
    @POST(ContentUrl.withdrawPage)
    Call<BaseCallModel<CashBean>> withdrawPage(@Body RequestBody body);

    @POST(ContentUrl.withdrawList)
    Call<BaseCallModel<CardListBean>> withdrawList(@Body RequestBody body);

    @POST(ContentUrl.withdrawUpdate)
    Call<BaseCallModel> withdrawUpdate(@Body RequestBody body);

    @POST(ContentUrl.withdrawDelete)
    Call<BaseCallModel> withdrawDelete(@Body RequestBody body);

    @POST(ContentUrl.withdrawAccount)
    Call<BaseCallModel> withdrawAccount(@Body RequestBody body);

    @POST(ContentUrl.confirm)
    Call<BaseCallModel> confirm(@Body RequestBody body);

    @POST(ContentUrl.companyAccount)
    Call<BaseCallModel> companyAccount(@Body RequestBody body);

    @POST(ContentUrl.elemeSendOrder)
    Call<BaseCallModel<SendOrderBean>> elemeSendOrder(@Body RequestBody body);

    /**
     * Address book: getHistoryAddress and getCollectAddressList answer an AddressListBean, and
     * getCollectDefault a single nested AddressBean. The add, delete and default-change calls
     * answer raw.
     */
    @POST(ContentUrl.addCollectAddress)
    Call<BaseCallModel> addCollectAddress(@Body RequestBody body);

    @POST(ContentUrl.getHistoryAddress)
    Call<BaseCallModel<AddressListBean>> getHistoryAddress(@Body RequestBody body);

    @POST(ContentUrl.delCollectAddress)
    Call<BaseCallModel> delCollectAddress(@Body RequestBody body);

    @POST(ContentUrl.getLineOffer)
    Call<BaseCallModel<CompanyBean>> getLineOffer(@Body RequestBody body);

    @POST(ContentUrl.getOrderExpressDetail)
    Call<BaseCallModel<OrderDetailBean>> getOrderExpressDetail(@Body RequestBody body);

    @POST(ContentUrl.getOrderSmallDetail)
    Call<BaseCallModel<OrderDetailBean>> getOrderSmallDetail(@Body RequestBody body);

    @POST(ContentUrl.getOrderLineDetail)
    Call<BaseCallModel<OrderDetailBean>> getOrderLineDetail(@Body RequestBody body);

    @POST(ContentUrl.getOrderEmsDetail)
    Call<BaseCallModel<OrderDetailBean>> getOrderEmsDetail(@Body RequestBody body);

    /**
     * selectBlackList answers BlackBean; add and delete answer raw.
     */
    @POST(ContentUrl.addBlackList)
    Call<BaseCallModel> addBlackList(@Body RequestBody body);

    @POST(ContentUrl.selectBlackList)
    Call<BaseCallModel<BlackBean>> selectBlackList(@Body RequestBody body);

    @POST(ContentUrl.deleteBlackList)
    Call<BaseCallModel> deleteBlackList(@Body RequestBody body);

    /**
     * Pushing to a chosen driver answers SendOrderBean, like a normal send.
     */
    @POST(ContentUrl.pushOrderToDriver)
    Call<BaseCallModel<SendOrderBean>> pushOrderToDriver(@Body RequestBody body);

    @POST(ContentUrl.resentOrderEms)
    Call<BaseCallModel<SendOrderBean>> resentOrderEms(@Body RequestBody body);

    /**
     * getDriverPosition below reuses the same TracingBean shape, so one map routine can read the
     * pickup, delivery and driver points from either.
     */
    @POST(ContentUrl.getPathTracking)
    Call<BaseCallModel<TracingBean>> getPathTracking(@Body RequestBody body);

    @POST(ContentUrl.getLineOrderMsg)
    Call<BaseCallModel<OrderOfferBean>> getLineOrderMsg(@Body RequestBody body);

    @POST(ContentUrl.getDriverList)
    Call<BaseCallModel<CarMapBean>> getDriverList(@Body RequestBody body);

    @POST(ContentUrl.getDriverPosition)
    Call<BaseCallModel<TracingBean>> getDriverPosition(@Body RequestBody body);

    @POST(ContentUrl.getEmsOrderMsg)
    Call<BaseCallModel<OrderBean>> getEmsOrderMsg(@Body RequestBody body);

    @POST(ContentUrl.doTask)
    Call<BaseCallModel> doTask(@Body RequestBody body);

    @POST(ContentUrl.doEnd)
    Call<BaseCallModel> doEnd(@Body RequestBody body);

    /**
     * One cancel call per order kind (small, express, line, special, complete, EMS), all answering
     * raw; jointCancelOrder above serves joint orders.
     */
    @POST(ContentUrl.orderSmallChangeCancel)
    Call<BaseCallModel> orderSmallChangeCancel(@Body RequestBody body);

    @POST(ContentUrl.orderExpressChangeCancel)
    Call<BaseCallModel> orderExpressChangeCancel(@Body RequestBody body);

    @POST(ContentUrl.orderLineChangeCancel)
    Call<BaseCallModel> orderLineChangeCancel(@Body RequestBody body);

    @POST(ContentUrl.orderSpecialChangeCancel)
    Call<BaseCallModel> orderSpecialChangeCancel(@Body RequestBody body);

    @POST(ContentUrl.orderCompleteChangeCancel)
    Call<BaseCallModel> orderCompleteChangeCancel(@Body RequestBody body);

    @POST(ContentUrl.orderEmsChangeCancel)
    Call<BaseCallModel> orderEmsChangeCancel(@Body RequestBody body);

    @POST(ContentUrl.getCollectDefault)
    Call<BaseCallModel<AddressListBean.AddressBean>> getCollectDefault(@Body RequestBody body);

    @POST(ContentUrl.getCollectAddressList)
    Call<BaseCallModel<AddressListBean>> getCollectAddressList(@Body RequestBody body);

    @POST(ContentUrl.updateCollectDefault)
    Call<BaseCallModel> updateCollectDefault(@Body RequestBody body);

    @POST(ContentUrl.shipper)
    Call<BaseCallModel<ShipperBean>> shipper(@Body RequestBody body);

    /**
     * Answers TagBean like getDemandShow, so car choices use the same tag shape.
     */
    @POST(ContentUrl.getSpecialCar)
    Call<BaseCallModel<TagBean>> getSpecialCar(@Body RequestBody body);

    /**
     * Loads the complaint form's options; sendComplaint answers raw.
     */
    @POST(ContentUrl.getComplaintTable)
    Call<BaseCallModel<ComplaintTableBean>> getComplaintTable(@Body RequestBody body);

    @POST(ContentUrl.getAppraiseList)
    Call<BaseCallModel<AppraiseListBean>> getAppraiseList(@Body RequestBody body);

    @POST(ContentUrl.sendComplaint)
    Call<BaseCallModel> sendComplaint(@Body RequestBody body);
}
