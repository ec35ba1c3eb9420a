/*
 * Binds recommended shifts for ferry lines. Each row shows the operating window, the interval
 * between departures and the price. The start and end station names fill two pairs of views.
 */
package com.prireria.hydrogenbus.adapter;

import android.support.annotation.Nullable;

import com.prireria.hydrogenbus.R;
import com.prireria.hydrogenbus.bean.CompanyBusLine;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class FerryBusLineAdapter extends BaseQuickAdapter<CompanyBusLine.ContentBean.RecommendShiftsBean, BaseViewHolder> {

    private DecimalFormat df = new DecimalFormat("0.00");

    public FerryBusLineAdapter(int layoutResId, @Nullable List<CompanyBusLine.ContentBean.RecommendShiftsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CompanyBusLine.ContentBean.RecommendShiftsBean item) {
        // setGone hides the usual marker entirely, unlike the company line rows, which only make
        // it invisible.
        helper.setGone(R.id.ferryUsualy, item.isUsualy());
        helper.setText(R.id.ferryLineStartAddress, item.getStartStationName());
        helper.setText(R.id.ferryLineName, item.getShiftCode());
        helper.setText(R.id.ferryLineEndAddress, item.getEndStationName());
        helper.setText(R.id.ferryOperatorTime, "运营时间" + item.getStartTimeStr() + "-" + item.getEndTimeStr());
        // The spacing value is shown as whole minutes, so 15 shows as "间隔15分钟".
        helper.setText(R.id.ferrySpace, "间隔" + item.getSpaceTime() + "分钟");
        // The same station names fill both the line header views and these address views.
        helper.setText(R.id.ferryStartAddress, item.getStartStationName());
        helper.setText(R.id.ferryEndAddress, item.getEndStationName());
        // The price is in hundredths with a 元 suffix, so 200 shows as "2.00元".
        helper.setText(R.id.ferryPrice, new StringBuilder(df.format(item.getPrice()/100.0)).append("元"));

    }
}
