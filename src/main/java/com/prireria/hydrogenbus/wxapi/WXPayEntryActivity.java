package com.prireria.hydrogenbus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prireria.hydrogenbus.AppConsts;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this screen with the payment result. The result goes on to the app as the
 * ACTION_WXPAYRESULT broadcast, the response in a Bundle under WXPAY_RESP.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, AppConsts.getAPP_ID());
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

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
