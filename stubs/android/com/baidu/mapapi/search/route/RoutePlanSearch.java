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
     * After this no answer reaches the listener.
     */
    public void destroy() {
        listener = null;
    }

    /**
     * One route line from the start through the pass-by nodes to the end, or no route when the start
     * or the end has no location; the answer comes later on the main thread.
     */
    public void drivingSearch(DrivingRoutePlanOption option) {
        if (option.from.getLocation() == null || option.to.getLocation() == null) {
            answer(new DrivingRouteResult(null));
            return;
        }
        List<LatLng> points = new ArrayList<>();
        points.add(option.from.getLocation());
        for (PlanNode node : option.passBy) {
            points.add(node.getLocation());
        }
        points.add(option.to.getLocation());
        answer(new DrivingRouteResult(new DrivingRouteLine(points)));
    }

    private void answer(DrivingRouteResult result) {
        handler.post(() -> {
            if (listener != null) listener.onGetDrivingRouteResult(result);
        });
    }
}
