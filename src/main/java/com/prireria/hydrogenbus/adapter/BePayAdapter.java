/*
 * Binds ticket records into rows for the unpaid list. The line, time, price and stop fields are
 * filled like the other ticket rows. The status label and the pay-now button are fixed and do not
 * depend on the record's status field.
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

public class BePayAdapter extends BaseQuickAdapter<UserTicket.ContentBean.RecordsBean, BaseViewHolder> {

    private DecimalFormat df = new DecimalFormat("0.00");

    public BePayAdapter(int layoutResId, @Nullable List<UserTicket.ContentBean.RecordsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserTicket.ContentBean.RecordsBean item) {
        // The shift code is joined to the start station with no separator. For example, code A1
        // from X to Y gives "A1X--Y".
        helper.setText(R.id.lineName, new StringBuilder(item.getShiftCode())
                .append(item.getStartStationName()).append("--").append(item.getEndStationName()));

        // A ferry type gets a start--end time window, and any other type gets the single shift
        // time.
        if(item.getType() == AppConsts.getFERRY_LINE()){
            helper.setText(R.id.time, new StringBuilder(item.getTicketDateStr()).append("  ")
                    .append(item.getStartTimeStr()).append("--").append(item.getEndTimeStr()));
        }else{
            helper.setText(R.id.time, new StringBuilder(item.getTicketDateStr()).append("  ")
                    .append(item.getShiftTimeStr()));
        }
        // This label is constant, so the adapter relies on being given only unpaid records.
        helper.setText(R.id.status, "待支付");
        // Divides the hundredths value by 100.0, so 800 shows as ¥8.00.
        helper.setText(R.id.price, new StringBuilder("¥").append(df.format(item.getPrice()/100.0)));
        helper.setText(R.id.startAddress, item.getOnStationName());
        helper.setText(R.id.endAddress, item.getOffStationName());

        // The check button always becomes the pay action, and the refund button is always hidden.
        helper.setText(R.id.checkTicket, "立即付款");
        helper.addOnClickListener(R.id.checkTicket);
        helper.setGone(R.id.applyRefund, false);

    }

}
