/*
 * Retrofit calls for the user account: profile fetch and update, SMS verification, login and
 * logout, binding, push registration update and the startup video query. Each posts the given map
 * as form fields and returns an Observable of the parsed reply.
 */
package com.prireria.hydrogenbus.api;

import com.prireria.hydrogenbus.bean.BaseRet;
import com.prireria.hydrogenbus.bean.UserInfo;
import com.prireria.hydrogenbus.bean.Video;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserApi {

    @POST("/app/user/getUserInfo")
    @FormUrlEncoded()
    Observable<UserInfo> getUserInfo(@FieldMap HashMap<String, String> params);

    @POST("/app/user/update")
    @FormUrlEncoded()
    Observable<BaseRet> updateUser(@FieldMap HashMap<String, String> param);

    /**
     * Yields only BaseRet's code and message; no verification data comes back.
     */
    @POST("/app/sms/sendVerify")
    @FormUrlEncoded()
    Observable<BaseRet> sendVerify(@FieldMap HashMap<String, String> params);

    /**
     * login parses into the same UserInfo bean as getUserInfo, so both return the profile shape.
     */
    @POST("/app/user/login")
    @FormUrlEncoded()
    Observable<UserInfo> login(@FieldMap HashMap<String, String> params);

    @POST("/app/user/logout")
    @FormUrlEncoded()
    Observable<BaseRet> logout(@FieldMap HashMap<String, String> params);

    @POST("/app/user/bindEnt")
    @FormUrlEncoded()
    Observable<BaseRet> bindEnt(@FieldMap HashMap<String, String> param);

    @POST("/app/jpush/update")
    @FormUrlEncoded()
    Observable<BaseRet> jpushUpdate(@FieldMap HashMap<String, String> param);

    @POST("/app/start/query")
    @FormUrlEncoded()
    Observable<Video> queryVedio(@FieldMap HashMap<String, String> param);

}
