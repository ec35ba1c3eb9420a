/*
 * Shows each station's name in a list used to pick an on or off stop.
 */
package com.prireria.hydrogenbus.adapter;

import android.support.annotation.Nullable;

import com.prireria.hydrogenbus.R;
import com.prireria.hydrogenbus.bean.LineStation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SelectOnOffStationAdapter extends BaseQuickAdapter<LineStation.ContentBean.StationsBean, BaseViewHolder> {

    public SelectOnOffStationAdapter(int layoutResId, @Nullable List<LineStation.ContentBean.StationsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LineStation.ContentBean.StationsBean item) {
        // Only the name is bound, so rows carry no position or time detail.
        helper.setText(R.id.name, item.getStationName());
    }
}
