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
 * WeChat starts this screen with the share result. It goes on to the app as the
 * ACTION_SHARE_RESULT broadcast, with "result" true only for ERR_OK.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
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
        Intent intent = new Intent(AppConsts.getACTION_SHARE_RESULT());
        intent.putExtra("result", resp.errCode == BaseResp.ErrCode.ERR_OK);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }
}
