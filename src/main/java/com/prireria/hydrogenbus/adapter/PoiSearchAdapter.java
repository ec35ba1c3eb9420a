/*
 * Shows Baidu map POI search results, each with a location icon, its name and its address.
 */
package com.prireria.hydrogenbus.adapter;

import android.support.annotation.Nullable;

import com.baidu.mapapi.search.core.PoiInfo;
import com.prireria.hydrogenbus.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PoiSearchAdapter extends BaseQuickAdapter<PoiInfo, BaseViewHolder> {

    public PoiSearchAdapter(int layoutResId, @Nullable List<PoiInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PoiInfo item) {
        helper.setImageResource(R.id.leftImage, R.mipmap.my_location);
        // PoiInfo exposes name and address as public fields, so they are read directly.
        helper.setText(R.id.name, item.name);
        helper.setText(R.id.address, item.address);
    }
}
