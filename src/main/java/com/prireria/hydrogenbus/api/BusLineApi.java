/*
 * Declares the Retrofit calls for bus lines: recommended shifts, a shift's stations, vehicle
 * location, company enums and shift search. Each method posts the caller's map as form fields and
 * returns an RxJava Observable that emits the reply parsed into the matching bean; the request
 * runs only once that Observable is subscribed.
 */
package com.prireria.hydrogenbus.api;

import com.prireria.hydrogenbus.bean.CarLocation;
import com.prireria.hydrogenbus.bean.CompanyBusLine;
import com.prireria.hydrogenbus.bean.CompanyEnum;
import com.prireria.hydrogenbus.bean.LineStation;
import com.prireria.hydrogenbus.bean.SearchShift;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BusLineApi {


    @POST("/app/shiftLine/queryRecommendShift")
    @FormUrlEncoded
    Observable<CompanyBusLine> shiftLine(@FieldMap HashMap<String, String> map);

    @POST("/app/lineStation/getShiftDetail")
    @FormUrlEncoded
    Observable<LineStation> lineStation(@FieldMap HashMap<String, String> map);

    @POST("/app/bus/findLocation")
    @FormUrlEncoded
    Observable<CarLocation> findLocation(@FieldMap HashMap<String, String> map);

    @POST("/app/business/queryEnums")
    @FormUrlEncoded
    Observable<CompanyEnum> queryEnums(@FieldMap HashMap<String, String> map);

    @POST("/app/shiftLine/searchShift")
    @FormUrlEncoded
    Observable<SearchShift> searchShift(@FieldMap HashMap<String, String> map);
}
