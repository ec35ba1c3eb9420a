/*
 * Binds ticket records for the to-ride list. Fields are filled like the other ticket rows, but
 * with a fixed status label. Both the refund and check buttons are always registered for child
 * clicks.
 */
package com.prireria.hydrogenbus.adapter;

import android.support.annotation.Nullable;

import com.prireria.hydrogenbus.AppConsts;
import com.prireria.hydrogenbus.R;
import com.prireria.hydrogenbus.bean.UserTicket;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class ToRideAdapter extends BaseQuickAdapter<UserTicket.ContentBean.RecordsBean, BaseViewHolder> {

    private DecimalFormat df = new DecimalFormat("0.00");

    public ToRideAdapter(int layoutResId, @Nullable List<UserTicket.ContentBean.RecordsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserTicket.ContentBean.RecordsBean item) {
        // The shift code is joined to the start station with no separator, and the end station
        // follows after "--".
        helper.setText(R.id.lineName, new StringBuilder(item.getShiftCode())
                .append(item.getStartStationName()).append("--").append(item.getEndStationName()));
        // A ferry type shows a start--end time window, and other types show the single shift time.
        if(item.getType() == AppConsts.getFERRY_LINE()){
            helper.setText(R.id.time, new StringBuilder(item.getTicketDateStr()).append("  ")
                    .append(item.getStartTimeStr()).append("--").append(item.getEndTimeStr()));
        }else{
            helper.setText(R.id.time, new StringBuilder(item.getTicketDateStr()).append("  ")
                    .append(item.getShiftTimeStr()));
        }
        // This label is constant, so the adapter relies on receiving only records that are waiting
        // to ride.
        helper.setText(R.id.status, "待乘车");
        // Divides the hundredths value by 100.0, so 1800 shows as ¥18.00.
        helper.setText(R.id.price, new StringBuilder("¥").append(df.format(item.getPrice()/100.0)));
        helper.setText(R.id.startAddress, item.getOnStationName());
        helper.setText(R.id.endAddress, item.getOffStationName());
        // Both actions are left to the caller's item-child click listener.
        helper.addOnClickListener(R.id.applyRefund);
        helper.addOnClickListener(R.id.checkTicket);
    }

}
