// Stand-in for the Baidu search SDK's PoiSearch (the search server): searches a small built-in gazetteer of 北京 and 上海.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static final int PAGE_CAPACITY = 10;
    /**
     * The Baidu SDK sends searches to its servers; this stub looks only through these seventeen
     * places, so any other city or keyword finds nothing.
     */
    private static final PoiInfo[] PLACES = {
            place("北京市", "天安门广场", "北京市东城区东长安街", 39.903740, 116.397827),
            place("北京市", "故宫博物院", "北京市东城区景山前街4号", 39.916345, 116.397155),
            place("北京市", "北京站", "北京市东城区毛家湾胡同甲13号", 39.902800, 116.427100),
            place("北京市", "北京西站", "北京市丰台区莲花池东路118号", 39.894900, 116.321400),
            place("北京市", "北京南站", "北京市丰台区永定门外大街车站路12号", 39.865200, 116.378500),
            place("北京市", "颐和园", "北京市海淀区新建宫门路19号", 39.999900, 116.275500),
            place("北京市", "国家体育场", "北京市朝阳区国家体育场南路1号", 39.992900, 116.396600),
            place("北京市", "北京首都国际机场", "北京市顺义区首都机场路", 40.079900, 116.603100),
            place("北京市", "中关村", "北京市海淀区中关村大街", 39.983000, 116.316000),
            place("上海市", "外滩", "上海市黄浦区中山东一路", 31.240000, 121.490000),
            place("上海市", "东方明珠广播电视塔", "上海市浦东新区世纪大道1号", 31.239700, 121.499700),
            place("上海市", "人民广场", "上海市黄浦区人民大道", 31.231700, 121.472600),
            place("上海市", "豫园", "上海市黄浦区安仁街137号", 31.227200, 121.492100),
            place("上海市", "静安寺", "上海市静安区南京西路1686号", 31.223300, 121.445600),
            place("上海市", "上海站", "上海市静安区秣陵路303号", 31.249500, 121.455800),
            place("上海市", "上海虹桥站", "上海市闵行区申贵路1500号", 31.194300, 121.320200),
            place("上海市", "上海浦东国际机场", "上海市浦东新区启航路900号", 31.144300, 121.808300),
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * After this no answer reaches the listener.
     */
    public void destroy() {
        listener = null;
    }

    /**
     * Places of the city ("北京" or "北京市") whose name or address contains the keyword, one page of
     * them; the answer comes later on the main thread.
     */
    public void searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo place : PLACES) {
            if (cityName(place.city).equals(cityName(option.city))
                    && (place.name.contains(option.keyword) || place.address.contains(option.keyword))) {
                found.add(place);
            }
        }
        int from = Math.min(found.size(), option.pageNum * PAGE_CAPACITY);
        final PoiResult result = new PoiResult(new ArrayList<>(
                found.subList(from, Math.min(found.size(), from + PAGE_CAPACITY))));
        handler.post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
    }

    private static String cityName(String city) {
        return city == null ? "" : city.replaceAll("市$", "");
    }

    private static PoiInfo place(String city, String name, String address, double lat, double lng) {
        PoiInfo info = new PoiInfo();
        info.city = city;
        info.name = name;
        info.address = address;
        info.location = new LatLng(lat, lng);
        return info;
    }
}
