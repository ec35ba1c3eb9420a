package com.prireria.hydrogenbus.view;

import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Locale;

/**
 * Shows in a TextView how far one walks between two points: to the boarding station when isStart,
 * else to the destination. Below 1000 m it reads in metres, else in kilometres with one decimal.
 */
public class WalkDistance {
    private TextView textView;
    private boolean isStart;

    public WalkDistance(TextView textView, boolean isStart) {
        this.textView = textView;
        this.isStart = isStart;
    }

    public void startComputer(double lat1, double lng1, double lat2, double lng2) {
        long metres = Math.round(DistanceUtil.getDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2)));
        String distance = metres < 1000 ? metres + "米" : String.format(Locale.CHINA, "%.1f公里", metres / 1000.0);
        textView.setText((isStart ? "距上车点" : "距目的地") + "步行 " + distance);
    }
}
