package com.prireria.hydrogenbus.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.prireria.hydrogenbus.AppConsts;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat, to a contact or to moments. WeChat reports the outcome to
 * WXEntryActivity.
 */
public class ShareUtils {

    public enum WechatShareType {
        CONTACT, MOMENT
    }

    /**
     * thumb may be null; the message is then sent without a picture.
     */
    public static void shareWithWechat(Context context, String url, String title, String description,
                                       WechatShareType type, Bitmap thumb) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConsts.getAPP_ID(), true);
        api.registerApp(AppConsts.getAPP_ID());
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = type == WechatShareType.MOMENT ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
