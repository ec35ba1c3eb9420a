package com.prireria.hydrogenbus.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.common.wangchong.commonutils.utils.CommonUtils;

/**
 * TabLayout whose tabs keep a horizontal margin on each side, in dp.
 */
public class MarginTabLayout extends TabLayout {

    public MarginTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabMargin(int margin) {
        ViewGroup strip = (ViewGroup) getChildAt(0);
        int px = CommonUtils.dipToPx(getContext(), margin);
        for (int i = 0; i < strip.getChildCount(); i++) {
            MarginLayoutParams params = (MarginLayoutParams) strip.getChildAt(i).getLayoutParams();
            params.leftMargin = px;
            params.rightMargin = px;
            strip.getChildAt(i).setLayoutParams(params);
        }
    }
}
