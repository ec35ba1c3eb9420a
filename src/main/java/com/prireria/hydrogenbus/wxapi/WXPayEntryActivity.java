package com.prireria.hydrogenbus.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.prireria.hydrogenbus.AppConsts;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat starts this screen with the payment result, read as WXEntryActivity reads its intent.
 * The result goes on to the app as the ACTION_WXPAYRESULT broadcast, the response in a Bundle
 * under WXPAY_RESP.
 */
public class WXPayEntryActivity extends WXEntryActivity {
    @Override
    public void onResp(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(AppConsts.getACTION_WXPAYRESULT());
        intent.putExtra(AppConsts.getWXPAY_RESP(), bundle);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }
}
