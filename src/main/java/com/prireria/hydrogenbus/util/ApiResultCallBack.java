package com.prireria.hydrogenbus.util;

/**
 * Receives the outcome of an asynchronous call. cookie is the value the caller passed in, so one
 * callback can tell its calls apart.
 */
public interface ApiResultCallBack {
    void onSuccess(ApiResult ret, int cookie);

    void onFailure(int errCode, String msg, int cookie);
}
