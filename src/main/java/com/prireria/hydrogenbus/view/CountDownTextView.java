package com.prireria.hydrogenbus.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A send-code button. After each click it counts down 60 s ("60s", "59s", ...) and stays disabled,
 * then shows its own text again and is enabled.
 */
public class CountDownTextView extends AppCompatTextView {
    private static final long COUNT_DOWN_MILLIS = 60 * 1000;
    private boolean counting;
    private CharSequence originalText;

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The caller's listener runs first, then the countdown starts.
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(v);
                }
                startCountDown();
            }
        });
    }

    /**
     * While counting, the button stays disabled whatever the caller asks.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled && !counting);
    }

    private void startCountDown() {
        counting = true;
        originalText = getText();
        setEnabled(false);
        new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                counting = false;
                setText(originalText);
                setEnabled(true);
            }
        }.start();
    }
}
