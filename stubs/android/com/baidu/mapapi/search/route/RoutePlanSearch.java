// Stand-in for the Baidu search SDK's RoutePlanSearch (the route server): answers a driving route straight through its nodes.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * One route line from the start through the pass-by nodes to the end; the answer comes later on
     * the main thread.
     */
    public void drivingSearch(DrivingRoutePlanOption option) {
        List<LatLng> points = new ArrayList<>();
        points.add(option.from.getLocation());
        for (PlanNode node : option.passBy) {
            points.add(node.getLocation());
        }
        points.add(option.to.getLocation());
        final DrivingRouteResult result = new DrivingRouteResult(new DrivingRouteLine(points));
        handler.post(() -> listener.onGetDrivingRouteResult(result));
    }
}
