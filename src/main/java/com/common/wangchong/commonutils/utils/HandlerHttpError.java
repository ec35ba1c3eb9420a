package com.common.wangchong.commonutils.utils;

import android.widget.Toast;

import com.common.wangchong.commonutils.base.BaseApplication;

import retrofit2.HttpException;

public class HandlerHttpError {
	/**
	 * RxBus tag on which true is posted when the server answers 401 (not signed in).
	 */
	public static final String TAG = "HandlerHttpError";

	public static void handlerNetError(Throwable throwable) {
		if (throwable instanceof HttpException && ((HttpException) throwable).code() == 401) {
			RxBus.getInstance().post(TAG, true);
			Toast.makeText(BaseApplication.getInstance(), "请先登录", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(BaseApplication.getInstance(), "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
}
