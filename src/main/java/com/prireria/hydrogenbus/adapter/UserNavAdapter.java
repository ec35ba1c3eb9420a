/*
 * Shows user menu entries, each with an icon resource, a title and a subject line.
 */
package com.prireria.hydrogenbus.adapter;

import android.support.annotation.Nullable;

import com.prireria.hydrogenbus.R;
import com.prireria.hydrogenbus.bean.UserNav;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class UserNavAdapter extends BaseQuickAdapter<UserNav, BaseViewHolder> {

    public UserNavAdapter(int layoutResId, @Nullable List<UserNav> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserNav item) {
        // getResource supplies a drawable id that setImageResource applies directly.
        helper.setImageResource(R.id.image, item.getResource());
        helper.setText(R.id.title, item.getTitle());
        helper.setText(R.id.subject, item.getSubject());
    }
}
