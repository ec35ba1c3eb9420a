/*
 * A themed confirm dialog inflated from dialog_notice: its cancel button closes it, while the ok
 * button is handed to the caller through getOkBtn.
 */
package com.prireria.hydrogenbus.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.prireria.hydrogenbus.R;

/**
 * A message with 确定 and 取消. The caller sets the listener of the ok button; 取消 dismisses.
 * The title shows only after setTitle.
 */
public class NoticeDialog extends Dialog {
    private TextView title;
    private TextView message;
    private TextView okBtn;

    public NoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.dialog_notice);
        title = findViewById(R.id.noticeTitle);
        message = findViewById(R.id.noticeMessage);
        okBtn = findViewById(R.id.noticeOk);
        findViewById(R.id.noticeCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setMessage(int resId) {
        message.setText(resId);
    }

    /**
     * No listener is set on this button here, so a click closes the dialog only if the caller's
     * listener does.
     */
    public TextView getOkBtn() {
        return okBtn;
    }
}
