package com.prireria.hydrogenbus.util;

/**
 * A result code and its description. Code 0 means success.
 */
public class BasicApiResult implements ApiResult {
    public int mResultCode;
    public String errorDescription;

    public void setError(int code, String desc) {
        mResultCode = code;
        errorDescription = desc;
    }

    @Override
    public boolean isSuccess() {
        return mResultCode == 0;
    }
}
