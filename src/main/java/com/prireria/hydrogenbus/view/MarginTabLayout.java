/*
 * Sets one left and right margin on each tab view present when it is called.
 */
package com.prireria.hydrogenbus.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * TabLayout whose tabs keep a horizontal margin on each side, in pixels.
 */
public class MarginTabLayout extends TabLayout {

    public MarginTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabMargin(int margin) {
        // The first child is TabLayout's strip that holds the tab views; tabs added after this
        // call keep their own margins.
        ViewGroup strip = (ViewGroup) getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            MarginLayoutParams params = (MarginLayoutParams) strip.getChildAt(i).getLayoutParams();
            params.leftMargin = margin;
            params.rightMargin = margin;
            // Setting the params back makes the strip lay the tab out again.
            strip.getChildAt(i).setLayoutParams(params);
        }
    }
}
