/*
 * Binds searched shifts into rows that show how far the user must walk at each end of the trip.
 * The user's chosen start and end points and the line type are fixed for the adapter's lifetime
 * through the constructor. Each bind starts two WalkDistance computations. The first runs from the
 * user's start point to the shift's nearest boarding stop, and the second from the shift's nearest
 * alighting stop to the user's end point.
 */
package com.prireria.hydrogenbus.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.prireria.hydrogenbus.AppConsts;
import com.prireria.hydrogenbus.R;
import com.prireria.hydrogenbus.bean.SearchShift;
import com.prireria.hydrogenbus.view.WalkDistance;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SearchShiftAdapter extends BaseQuickAdapter<SearchShift.ContentBean.RecordsBean, BaseViewHolder> {

    /**
     * These are the user's own search endpoints, shared by every row, not per-shift values.
     */
    private LatLng endLatLng, startLatLng;
    private String endAddress, startAddress;
    /**
     * A single line type applies to all rows, unlike the ticket adapters, which read each record's
     * type.
     */
    private int lineType;
    public SearchShiftAdapter(int layoutResId, @Nullable List<SearchShift.ContentBean.RecordsBean> data,
                              LatLng startLatLng, LatLng endLatLng, String startAddress, String endAddress, int lineType) {
        super(layoutResId, data);
        this.endLatLng = endLatLng;
        this.startLatLng = startLatLng;
        this.endAddress = endAddress;
        this.startAddress = startAddress;
        this.lineType = lineType;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchShift.ContentBean.RecordsBean item) {
        // A new WalkDistance is built on every bind for the row's start view. The true flag marks
        // it as the start-side leg.
        TextView startTextView = helper.getView(R.id.startDistance);
        WalkDistance startWalkDistance = new WalkDistance(startTextView, true);
        startWalkDistance.startComputer(startLatLng.latitude, startLatLng.longitude, item.getNearStartLatitude(), item.getNearStartLongitude());

        TextView endTextView = helper.getView(R.id.endDistance);
        WalkDistance endWalkDistance = new WalkDistance(endTextView, false);
        // The end leg runs in the opposite direction, from the item's end-side coordinates to the
        // user's end point, with the false flag.
        endWalkDistance.startComputer(item.getEndStartLatitude(), item.getEndStartLongitude(), endLatLng.latitude, endLatLng.longitude);

        // The shift code is joined to the start station with no separator, and the end station
        // follows after "--".
        helper.setText(R.id.name, new StringBuilder
                (item.getShiftCode()).append(item.getStartStationName()).append("--")
                .append(item.getEndStationName()).toString());
        // Every row repeats the same user-chosen addresses, next to that shift's nearest stops.
        helper.setText(R.id.searchStartAddress, startAddress);
        helper.setText(R.id.searchEndAddress, endAddress);
        helper.setText(R.id.startStation, item.getNearStartStationName());
        helper.setText(R.id.endStation, item.getNearEndStationName());

        // Ferry lines show a start--end operating window, and other lines show a labelled
        // departure time.
        if(lineType == AppConsts.getFERRY_LINE()){
            helper.setText(R.id.time, new StringBuilder(item.getStartTimeStr()).append("--").
                    append(item.getEndTimeStr()));
        }else{
            helper.setText(R.id.time, new StringBuilder().append("发车时间 ").append(item.getShiftTimeStr()));
        }
    }
}
