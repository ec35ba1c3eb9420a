/*
 * Shows saved search locations, each with a fixed history icon, its name and its address.
 */
package com.prireria.hydrogenbus.adapter;

import android.support.annotation.Nullable;

import com.prireria.hydrogenbus.R;
import com.prireria.hydrogenbus.bean.Location;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HistorySearchAdapter extends BaseQuickAdapter<Location, BaseViewHolder> {

    public HistorySearchAdapter(int layoutResId, @Nullable List<Location> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Location item) {
        // The icon is set on every bind, so every history row looks the same whatever it held
        // before.
        helper.setImageResource(R.id.leftImage, R.mipmap.time);
        helper.setText(R.id.name, item.getName());
        helper.setText(R.id.address, item.getAddress());
    }
}
