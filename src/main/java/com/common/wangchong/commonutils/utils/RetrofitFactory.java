package com.common.wangchong.commonutils.utils;

import android.text.TextUtils;

import com.common.wangchong.commonutils.base.BaseApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
	private static Retrofit retrofit;
	private static String baseUrl;

	/**
	 * The base URL comes from the system property "hydrogenbus.base.url"; the Retrofit is built on
	 * first use and built again when that property has changed.
	 */
	public static synchronized Retrofit getRetrofit() {
		String url = System.getProperty("hydrogenbus.base.url", "http://server.example:8081/");
		if (retrofit == null || !url.equals(baseUrl)) {
			OkHttpClient client = new OkHttpClient.Builder()
					.addInterceptor(RetrofitFactory::sessionCookie)
					.build();
			retrofit = new Retrofit.Builder()
					.baseUrl(url)
					.client(client)
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.build();
			baseUrl = url;
		}
		return retrofit;
	}

	/**
	 * Sends the session cookie, and keeps the "name=value" part of a Set-Cookie the server answers
	 * with, in memory and under "user_token".
	 */
	private static Response sessionCookie(Interceptor.Chain chain) throws IOException {
		Request.Builder builder = chain.request().newBuilder();
		if (!TextUtils.isEmpty(BaseApplication.userToken)) {
			builder.header("Cookie", BaseApplication.userToken);
		}
		Response response = chain.proceed(builder.build());
		String setCookie = response.header("Set-Cookie");
		if (setCookie != null) {
			BaseApplication.userToken = setCookie.split(";")[0].trim();
			SPUtil.getInstance(BaseApplication.getInstance()).save("user_token", BaseApplication.userToken);
		}
		return response;
	}
}
