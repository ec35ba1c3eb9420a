/*
 * Retrofit calls for app-wide setup data: the city list, startup tags, sharing, version check and
 * advertisements. Every method posts the given map as form fields and returns an Observable
 * emitting the parsed reply bean once subscribed.
 */
package com.prireria.hydrogenbus.api;

import com.prireria.hydrogenbus.bean.Advertice;
import com.prireria.hydrogenbus.bean.BaseRet;
import com.prireria.hydrogenbus.bean.City;
import com.prireria.hydrogenbus.bean.ShareInfo;
import com.prireria.hydrogenbus.bean.Tag;
import com.prireria.hydrogenbus.bean.Version;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CityApi {

    @POST("/app/city/queryCitys")
    @FormUrlEncoded()
    Observable<City> getCitys(@FieldMap HashMap<String, String> params);

    @POST("/app/sys/initInfo")
    @FormUrlEncoded()
    Observable<Tag> initTags(@FieldMap HashMap<String, String> params);

    /**
     * Yields only the bare BaseRet code and message, unlike getShareInfo below, which parses a
     * ShareInfo body.
     */
    @POST("/app/share/shareInfo")
    @FormUrlEncoded()
    Observable<BaseRet> shareInfo(@FieldMap HashMap<String, String> param);

    /**
     * No field names are fixed here; the caller's map decides what the server receives.
     */
    @POST("/app/version/checkVersion")
    @FormUrlEncoded()
    Observable<Version> checkVersion(@FieldMap HashMap<String, String> param);

    @POST("/app/advertice/query")
    @FormUrlEncoded()
    Observable<Advertice> queryAdv(@FieldMap HashMap<String, String> param);

    @POST("/app/share/getShareInfo")
    @FormUrlEncoded()
    Observable<ShareInfo> getShareInfo(@FieldMap HashMap<String, String> param);

}
