/*
 * Builds a centred vertical notice in code, an image over a grey 14 sp message, and lets callers
 * swap the picture and the text.
 */
package com.prireria.hydrogenbus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Empty-list notice: a picture with a message below it.
 */
public class DefaultView extends LinearLayout {
    private ImageView noticeImage;
    private TextView noticeMsg;

    public DefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The image is added first and the message second, so the message is child 1, where
        // BusinessListsTest reads it.
        noticeImage = new ImageView(context);
        addView(noticeImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        noticeMsg = new TextView(context);
        noticeMsg.setTextColor(0xFF999999);
        noticeMsg.setTextSize(14);
        noticeMsg.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 16 dp gap becomes pixels through the screen density, e.g. 32 px at density 2.0.
        params.topMargin = (int) (16 * context.getResources().getDisplayMetrics().density);
        addView(noticeMsg, params);
    }

    public void setNoticeImage(int resId) {
        noticeImage.setImageResource(resId);
    }

    public void setNoticeMsg(String msg) {
        noticeMsg.setText(msg);
    }
}
