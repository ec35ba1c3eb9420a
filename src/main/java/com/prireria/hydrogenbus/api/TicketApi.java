/*
 * Retrofit calls for tickets, orders and coupons: the booking calendar, creating and repaying
 * orders, checking, listing and refunding tickets, coupon queries, and business orders. Each
 * method form-encodes the caller's map into the POST body and returns an Observable of the parsed
 * reply; the call runs only once subscribed.
 */
package com.prireria.hydrogenbus.api;

import com.prireria.hydrogenbus.bean.BaseRet;
import com.prireria.hydrogenbus.bean.BusinessOrder;
import com.prireria.hydrogenbus.bean.CheckTicket;
import com.prireria.hydrogenbus.bean.Coupon;
import com.prireria.hydrogenbus.bean.NearlyTicket;
import com.prireria.hydrogenbus.bean.Pay;
import com.prireria.hydrogenbus.bean.TicketInfo;
import com.prireria.hydrogenbus.bean.UserTicket;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TicketApi {

    @POST("/app/shift/getCalendar")
    @FormUrlEncoded()
    Observable<TicketInfo> getCalendar(@FieldMap HashMap<String, String> params);

    /**
     * Takes Object values, so non-string entries are form-encoded through Retrofit's string
     * conversion, which for plain objects is their toString; a null key or value makes Retrofit
     * fail the call.
     */
    @POST("/app/order/create")
    @FormUrlEncoded
    Observable<Pay> createOrder(@FieldMap HashMap<String, Object> params);

    @POST("/app/order/repay")
    @FormUrlEncoded
    Observable<Pay> repay(@FieldMap HashMap<String, String> params);

    @POST("/app/ticket/checkTicket")
    @FormUrlEncoded
    Observable<CheckTicket> checkTicket(@FieldMap HashMap<String, String> map);

    @POST("/app/ticket/queryPage")
    @FormUrlEncoded
    Observable<UserTicket> queryTickets(@FieldMap HashMap<String, String> map);

    @POST("app/ticket/queryLatestTicket")
    @FormUrlEncoded
    Observable<NearlyTicket> queryLatestTicket(@FieldMap HashMap<String, String> map);

    /**
     * Both coupon queries parse into the same Coupon bean; only the endpoint differs.
     */
    @POST("/app/coupon/query")
    @FormUrlEncoded
    Observable<Coupon> queryCoupon(@FieldMap HashMap<String, String> params);


    @POST("/app/coupon/queryCanUse")
    @FormUrlEncoded
    Observable<Coupon> queryCouponCanUse(@FieldMap HashMap<String, String> params);

    /**
     * Same Object-valued map as createOrder, but the reply is only the BaseRet code and message.
     */
    @POST("/app/business/create")
    @FormUrlEncoded
    Observable<BaseRet> businessCreate(@FieldMap HashMap<String, Object> params);

    @POST("/app/business/query")
    @FormUrlEncoded()
    Observable<BusinessOrder> queryBusinessList(@FieldMap HashMap<String, String> params);


    @POST("/app/order/refund")
    @FormUrlEncoded
    Observable<BaseRet> refundTicket(@FieldMap HashMap<String, String> map);
}
