/*
 * Binds recommended shifts into rows for company bus lines. Each row shows a usual-line marker,
 * the departure and arrival times, the stops, the shift code and a price. It also exposes a toBuy
 * click for the caller's child-click listener.
 */
package com.prireria.hydrogenbus.adapter;

import android.support.annotation.Nullable;

import com.prireria.hydrogenbus.R;
import com.prireria.hydrogenbus.bean.CompanyBusLine;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class CompanyBusLineAdapter extends BaseQuickAdapter<CompanyBusLine.ContentBean.RecommendShiftsBean, BaseViewHolder> {

    private DecimalFormat df = new DecimalFormat("0.00");

    public CompanyBusLineAdapter(int layoutResId, @Nullable List<CompanyBusLine.ContentBean.RecommendShiftsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CompanyBusLine.ContentBean.RecommendShiftsBean item) {
        // setVisible toggles between visible and invisible, so the marker keeps its space even
        // when hidden.
        helper.setVisible(R.id.usualy, item.isUsualy());
        helper.setText(R.id.time, item.getShiftTimeStr());
        helper.setText(R.id.startAddress, item.getStartStationName());
        helper.setText(R.id.lineName, item.getShiftCode());
        helper.setText(R.id.endTimeStr, item.getArriveEndTimeStr());
        helper.setText(R.id.endAddress, item.getEndStationName());
        // The price is in hundredths with a 元 suffix, so 350 shows as "3.50元".
        helper.setText(R.id.price, new StringBuilder(df.format(item.getPrice()/100.0)).append("元"));
        // Purchase is handled outside, through the adapter's item-child click listener.
        helper.addOnClickListener(R.id.toBuy);
    }
}
