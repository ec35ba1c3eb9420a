package com.prireria.hydrogenbus.util;

/**
 * Result handed to an ApiResultCallBack.
 */
public interface ApiResult {
    boolean isSuccess();
}
