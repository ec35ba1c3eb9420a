/*
 * Shows each city record's name in a selection list.
 */
package com.prireria.hydrogenbus.adapter;

import com.prireria.hydrogenbus.R;
import com.prireria.hydrogenbus.bean.City;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SelectCityAdapter extends BaseQuickAdapter<City.ContentBean.RecordsBean, BaseViewHolder> {

    public SelectCityAdapter(int layoutResId, List<City.ContentBean.RecordsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, City.ContentBean.RecordsBean item) {
        helper.setText(R.id.name, item.getCityName());
    }
}
