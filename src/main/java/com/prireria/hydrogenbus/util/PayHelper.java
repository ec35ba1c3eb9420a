/*
 * Runs an Alipay order string through PayTask and reports the outcome to an ApiResultCallBack as a
 * BasicApiResult. The caller's cookie is passed back unchanged to whichever callback fires.
 */
package com.prireria.hydrogenbus.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Alipay payment. PayTask blocks, so it runs on its own thread and the answer is posted back to
 * the main thread. Only resultStatus "9000" counts as paid.
 */
public class PayHelper {

    public void pay(final Activity activity, final ApiResultCallBack callBack, final int cookie, final String orderInfo) {
        // Created on the calling thread but bound to the main looper, so pay can be called from
        // any thread and the callback still runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new PayTask(activity).payV2(orderInfo, true);
                // Both values are read on the worker thread and captured as finals for the posted
                // Runnable.
                final String status = map.get("resultStatus");
                final String memo = map.get("memo");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BasicApiResult result = new BasicApiResult();
                        if ("9000".equals(status)) {
                            // Code 0 makes isSuccess true. The memo is kept as the description
                            // even though onSuccess receives only the result object.
                            result.setError(0, memo);
                            callBack.onSuccess(result, cookie);
                        } else {
                            // The resultStatus text is parsed into the error code, so a status of
                            // "6001" reaches onFailure as 6001. An empty or null memo is replaced
                            // by a fixed failure message.
                            result.setError(Integer.parseInt(status), TextUtils.isEmpty(memo) ? "支付失败" : memo);
                            callBack.onFailure(result.mResultCode, result.errorDescription, cookie);
                        }
                    }
                });
            }
        }).start();
    }
}
