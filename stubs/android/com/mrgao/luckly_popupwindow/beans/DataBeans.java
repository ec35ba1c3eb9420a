// Stand-in for the luckly_popupwindow library's DataBeans: one row of the popup (optional icon and text).
package com.mrgao.luckly_popupwindow.beans;

import android.graphics.Bitmap;

public class DataBeans {
    private Bitmap bitmap;
    private String data;

    public DataBeans(Bitmap bitmap, String data) {
        this.bitmap = bitmap;
        this.data = data;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getData() {
        return data;
    }
}
