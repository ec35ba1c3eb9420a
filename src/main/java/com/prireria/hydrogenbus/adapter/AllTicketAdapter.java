/*
 * Binds a user's ticket records, of any status, into list rows. Each bind sets the line title, the
 * date and time, a status label, the price and the boarding and alighting stops. A row gets action
 * buttons only when its status is 10 or 20. The ferry check in the time text compares the record's
 * own type with AppConsts.getFERRY_LINE(). Clicks registered with addOnClickListener reach
 * whatever item-child click listener the caller sets on the adapter.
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

public class AllTicketAdapter extends BaseQuickAdapter<UserTicket.ContentBean.RecordsBean, BaseViewHolder> {

    /**
     * Shared by every bind, so prices always show two decimals.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    public AllTicketAdapter(int layoutResId, @Nullable List<UserTicket.ContentBean.RecordsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserTicket.ContentBean.RecordsBean item) {
        int status = item.getStatus();
        // Rows are recycled, so each branch sets the visibility of ticketOther and applyRefund
        // every time. Otherwise a row would keep the buttons of the record it last showed.
        if(status == 10 || status == 20){
            helper.setGone(R.id.ticketOther, true);
            // The check button is registered for both actionable statuses, while applyRefund is
            // registered only for status 20.
            helper.addOnClickListener(R.id.checkTicket);
            // Status 20 shows the refund button and the check button's own label. Status 10 hides
            // the refund button and relabels the check button as pay now.
            if(status == 20){
                helper.setGone(R.id.applyRefund, true);
                helper.setText(R.id.checkTicket, "查看车票");
                helper.addOnClickListener(R.id.applyRefund);
            }else{
                helper.setGone(R.id.applyRefund, false);
                helper.setText(R.id.checkTicket, "立即付款");
            }
        }else{
            // Any other status hides ticketOther and registers no child clicks.
            helper.setGone(R.id.ticketOther, false);
        }

        // The shift code is joined directly to the start station name with no separator, and the
        // end station follows after "--".
        helper.setText(R.id.lineName, new StringBuilder(item.getShiftCode())
                .append(item.getStartStationName()).append("--").append(item.getEndStationName()));

        // A ferry record shows the date plus a start--end time window. Any other type shows the
        // date plus a single shift time.
        if(item.getType() == AppConsts.getFERRY_LINE()){
            helper.setText(R.id.time, new StringBuilder(item.getTicketDateStr()).append("  ")
                    .append(item.getStartTimeStr()).append("--").append(item.getEndTimeStr()));
        }else{
            helper.setText(R.id.time, new StringBuilder(item.getTicketDateStr()).append("  ")
                    .append(item.getShiftTimeStr()));
        }
        helper.setText(R.id.status, getTicketStatus(status));
        // The price is held in hundredths and divided by 100.0 before formatting, so 1250 shows as
        // ¥12.50.
        helper.setText(R.id.price, new StringBuilder("¥").append(df.format(item.getPrice()/100.0)));
        helper.setText(R.id.startAddress, item.getOnStationName());
        helper.setText(R.id.endAddress, item.getOffStationName());

    }

    /**
     * Maps a status code to its display label. It covers the multiples of ten from 10 to 100, and
     * any other code gives an empty string, so the status view shows blank.
     */
    private String getTicketStatus(int status) {
        String statusStr = "";
        switch (status) {
            case 10:     //待付款
                statusStr = "待付款";
                break;
            case 20:     //待乘车
                statusStr = "待乘车";
                break;
            case 30:     //待评价
                statusStr = "待评价";
                break;
            case 40:     //已过期
                statusStr = "已过期";
                break;
            case 50:     //退款中
                statusStr = "退款中";
                break;
            case 60:     //退款成功
                statusStr = "退款成功";
                break;
            case 70:     //退款失败
                statusStr = "退款失败";
                break;
            case 80:     //支付失败
                statusStr = "支付失败";
                break;
            case 90:     //支付超时
                statusStr = "支付超时";
                break;
            case 100:     //已评价
                statusStr = "已评价";
                break;
        }
        return statusStr;
    }
}
