package com.prireria.hydrogenbus.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.prireria.hydrogenbus.R;

/**
 * Payment choice at the bottom of the screen: 微信支付 or 支付宝支付. The caller sets the listeners
 * of both choices.
 */
public class PayDialog extends Dialog {
    private View weixin;
    private View zhifubao;

    public PayDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_pay);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        weixin = findViewById(R.id.payWeixin);
        zhifubao = findViewById(R.id.payZhifubao);
    }

    public View getWeixin() {
        return weixin;
    }

    public View getZhifubao() {
        return zhifubao;
    }
}
