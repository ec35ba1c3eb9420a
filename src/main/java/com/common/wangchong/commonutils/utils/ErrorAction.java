/*
 * Supplies an RxJava error consumer that ignores every throwable, and print does nothing with its
 * argument either.
 */
package com.common.wangchong.commonutils.utils;

import android.support.annotation.NonNull;

import io.reactivex.functions.Consumer;

public class ErrorAction {
	@NonNull
	public static Consumer<Throwable> error() {
		return throwable -> {};
	}

	public static void print(@NonNull Throwable throwable) {
	}
}
