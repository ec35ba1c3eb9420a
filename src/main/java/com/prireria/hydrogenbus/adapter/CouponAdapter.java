/*
 * Binds coupon records into rows. The row shows either a generic coupon label or a money amount,
 * chosen by use style, plus a validity range.
 */
package com.prireria.hydrogenbus.adapter;

import android.support.annotation.Nullable;

import com.prireria.hydrogenbus.R;
import com.prireria.hydrogenbus.bean.Coupon;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class CouponAdapter extends BaseQuickAdapter<Coupon.Content.Record, BaseViewHolder> {

    DecimalFormat df = new DecimalFormat("0.00");

    public CouponAdapter(int layoutResId, @Nullable List<Coupon.Content.Record> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Coupon.Content.Record item) {
        // Use style 1 shows the fixed label and the once view. Any other style shows the amount
        // and hides that view, for example amount 500 as ¥5.00.
        if(item.getUseStyle() == 1){
            helper.setText(R.id.coupon, "优惠券");
            helper.setGone(R.id.once, true);
        }else{
            helper.setText(R.id.coupon, new StringBuilder("¥").append(df.format(item.getAmount()/100.0)));
            helper.setGone(R.id.once, false);
        }
        // The effect and expire strings are joined with "--" after the validity prefix.
        helper.setText(R.id.time, new StringBuilder("有效期：").append(item.getEffectTimeStr())
                .append("--").append(item.getExpireTimeStr()));
    }
}
