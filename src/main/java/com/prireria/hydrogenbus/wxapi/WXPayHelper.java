/*
 * Sends WeChat payment requests built from server-supplied order fields, through one API instance
 * registered with the app id.
 */
package com.prireria.hydrogenbus.wxapi;

import android.content.Context;

import com.common.wangchong.commonutils.base.BaseApplication;
import com.prireria.hydrogenbus.AppConsts;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat payment of an order the server has already signed. WeChat reports the outcome to
 * WXPayEntryActivity.
 */
public class WXPayHelper {
    /** The WeChat Pay merchant id; a placeholder like AppConsts.APP_ID. */
    private static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
    private IWXAPI api;

    public WXPayHelper() {
        // Built on the application context, so the helper holds no screen, and registered before
        // any pay request is sent.
        api = WXAPIFactory.createWXAPI(BaseApplication.getInstance(), AppConsts.getAPP_ID(), true);
        api.registerApp(AppConsts.getAPP_ID());
    }

    /**
     * Answers through isWXAppInstalled on a fresh, unregistered API made from the caller's
     * context.
     */
    public static boolean isWXAppInstalledAndSupported(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConsts.getAPP_ID(), true);
        return api.isWXAppInstalled();
    }

    public void pay(String serialNumber, String sign, String noise, String timesTamp) {
        PayReq req = new PayReq();
        req.appId = AppConsts.getAPP_ID();
        req.partnerId = PARTNER_ID;
        req.prepayId = serialNumber;
        req.nonceStr = noise;
        req.timeStamp = timesTamp;
        // The prepay id, nonce, time stamp and sign are passed on as the server gave them;
        // Sign=WXPay is the fixed package value WeChat expects for app payment.
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        api.sendReq(req);
    }
}
