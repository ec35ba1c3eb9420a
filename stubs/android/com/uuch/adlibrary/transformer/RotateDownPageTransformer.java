// Stand-in for the ad dialog library's RotateDownPageTransformer: pages turn about their bottom centre as they scroll.
package com.uuch.adlibrary.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class RotateDownPageTransformer implements ViewPager.PageTransformer {

    private static final float MAX_ROTATION = 20f;

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight());
        if (position < -1 || position > 1) {
            page.setRotation(0);
        } else {
            page.setRotation(position * MAX_ROTATION);
        }
    }
}
