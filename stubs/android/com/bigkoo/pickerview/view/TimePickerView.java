// Stand-in for Android-PickerView's TimePickerView: a dialog with a date picker and a 24-hour time picker limited to the range; "确定" reports the choice.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Platform pickers in a Dialog stand in here for the library's own wheel views.
 */
public class TimePickerView extends Dialog {

    public TimePickerView(Context context, final OnTimeSelectListener listener, boolean[] type, int bgColor,
                          int textColorCenter, int contentTextSize, final Calendar startDate, final Calendar endDate) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final DatePicker datePicker = new DatePicker(context);
        datePicker.setMinDate(startDate.getTimeInMillis());
        datePicker.setMaxDate(endDate.getTimeInMillis());
        // Only the hour and minute flags are read, and seconds stay zero, whereas the library
        // shows a seconds wheel when the sixth flag is set.
        final boolean withTime = type[3] || type[4];
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setVisibility(withTime ? View.VISIBLE : View.GONE);

        Button ok = new Button(context);
        ok.setText("确定");
        ok.setTextColor(textColorCenter);
        ok.setTextSize(contentTextSize);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar chosen = Calendar.getInstance();
                chosen.clear();
                chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        withTime ? timePicker.getHour() : 0, withTime ? timePicker.getMinute() : 0);
                if (chosen.before(startDate)) {
                    chosen = (Calendar) startDate.clone();
                }
                if (chosen.after(endDate)) {
                    chosen = (Calendar) endDate.clone();
                }
                listener.onTimeSelect(chosen.getTime(), v);
                dismiss();
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(bgColor);
        root.addView(datePicker);
        root.addView(timePicker);
        root.addView(ok);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(root);
        setContentView(scrollView);
    }
}
