/*
 * Binds business order entries into rows showing the order id, two times and the start and end
 * names, with no formatting or click handling.
 */
package com.prireria.hydrogenbus.adapter;

import android.support.annotation.Nullable;

import com.prireria.hydrogenbus.R;
import com.prireria.hydrogenbus.bean.BusinessOrder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BusinessOrderAdapter extends BaseQuickAdapter<BusinessOrder.Content.OrderList, BaseViewHolder> {

    public BusinessOrderAdapter(int layoutResId, @Nullable List<BusinessOrder.Content.OrderList> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BusinessOrder.Content.OrderList item) {
        helper.setText(R.id.orderId, item.getId());
        // The gooffTime value goes into dateTV, and the departTime value goes into backDateTV.
        helper.setText(R.id.dateTV, item.getGooffTime());
        helper.setText(R.id.backDateTV, item.getDepartTime());
        helper.setText(R.id.startAddress, item.getStartName());
        helper.setText(R.id.endAddress, item.getEndName());
    }
}
