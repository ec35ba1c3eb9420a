/*
 * Shows each Location's name in a row of an adapter that supports drag and swipe.
 */
package com.prireria.hydrogenbus.adapter;

import com.prireria.hydrogenbus.R;
import com.prireria.hydrogenbus.bean.Location;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Dragging or swiping works only if the caller turns it on through the base class.
 */
public class CenterPointAdapter extends BaseItemDraggableAdapter<Location, BaseViewHolder> {

    public CenterPointAdapter(int layoutResId, List<Location> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Location item) {
        helper.setText(R.id.name, item.getName());
    }
}
