/*
 * Draws a line's stations as a vertical timeline. Each row gets a top, middle or bottom connector
 * image, chosen by its position, plus the arrival time and station name.
 */
package com.prireria.hydrogenbus.adapter;

import android.support.annotation.Nullable;

import com.prireria.hydrogenbus.R;
import com.prireria.hydrogenbus.bean.LineStation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LineInfoAdapter extends BaseQuickAdapter<LineStation.ContentBean.StationsBean, BaseViewHolder> {
    
    /**
     * Captured once from the constructor's list, so the bottom icon follows the size the list had
     * at construction.
     */
    private int stationCount;

    public LineInfoAdapter(int layoutResId, @Nullable List<LineStation.ContentBean.StationsBean> data) {
        super(layoutResId, data);
        stationCount = data.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, LineStation.ContentBean.StationsBean item) {
        int layoutPosition = helper.getLayoutPosition();
        // With 5 stations, position 0 gets the up image, 4 gets the down image and 1–3 get the
        // center image. A single station gets the up image, because the first check wins.
        if(layoutPosition == 0){
            helper.setImageResource(R.id.linaImg, R.mipmap.line_info_up);
        }else if(layoutPosition == stationCount-1){
            helper.setImageResource(R.id.linaImg, R.mipmap.line_info_down);
        }else{
            helper.setImageResource(R.id.linaImg, R.mipmap.line_info_center);
        }
        helper.setText(R.id.time, item.getArriveTimeStr());
        helper.setText(R.id.stationName, item.getStationName());
    }
}
