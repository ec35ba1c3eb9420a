/*
 * Static helpers over a Context or Activity: the version name, a Wi-Fi check, direct dialling, dip
 * to pixel conversion and writing a bitmap to a PNG file.
 */
package com.common.wangchong.commonutils.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;

public class CommonUtils {

	public static String getBaseAppVersionName(Context context) {
		try {
			// Flags 0 asks for no extra package data; a missing package gives an empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network also gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Dials at once, so the caller must hold CALL_PHONE.
	 */
	public static void callPhone(Activity activity, String phone) {
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before truncation rounds to the nearest value for positive input: 3 dip at
		// density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void saveBitmap(Bitmap bitmap, String path) {
		// The stream is closed either way; write errors are printed, not thrown.
		try (FileOutputStream os = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
