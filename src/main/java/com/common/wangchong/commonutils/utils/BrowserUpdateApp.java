package com.common.wangchong.commonutils.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class BrowserUpdateApp {

	/**
	 * Opens the download page of the new version in the browser.
	 */
	public static void openBrowserUpdate(String url, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
