package com.prireria.hydrogenbus.view;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * Draws a driving route on the map as a line through its points, and fits the map to the route.
 */
public class MyDrivingRouteOverlay {
    private BaiduMap baiduMap;
    private DrivingRouteLine routeLine;

    public MyDrivingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    public void addToMap() {
        baiduMap.addOverlay(new PolylineOptions().points(routeLine.getPoints()));
    }

    /**
     * Centres the map on the route and zooms so the whole route shows.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : routeLine.getPoints()) {
            builder.include(point);
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }
}
