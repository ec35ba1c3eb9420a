// Stand-in for Android-PickerView's TimePickerBuilder: collects the picker's settings and builds a TimePickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {

    private Context context;
    private OnTimeSelectListener listener;
    private boolean[] type = {true, true, true, true, true, true};
    private int bgColor = Color.WHITE;
    private int textColorCenter = Color.BLACK;
    private int contentTextSize = 18;
    private Calendar startDate;
    private Calendar endDate;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Which of year, month, day, hour, minute, second to show; the time row shows when hour or minute is on.
     */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    /**
     * The platform pickers draw their own unit labels, so the labels are not shown.
     */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    /**
     * Size of the library's confirm/cancel bar text; the confirm button uses the content text size instead.
     */
    public TimePickerBuilder setSubCalSize(int subCalSize) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, type, bgColor, textColorCenter, contentTextSize, startDate, endDate);
    }
}
