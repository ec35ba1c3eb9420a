package com.common.wangchong.commonutils.base;

import android.app.Application;

import com.common.wangchong.commonutils.utils.SPUtil;

public class BaseApplication extends Application {
    private static BaseApplication instance;

    /**
     * The session cookie as "name=value". RetrofitFactory sends it and replaces it when the server
     * sets a new one.
     */
    public static String userToken = "";

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        userToken = SPUtil.getInstance(this).read("user_token", "");
    }
}
