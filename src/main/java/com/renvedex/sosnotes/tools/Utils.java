package com.renvedex.sosnotes.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Date;

public class Utils {

	private final static long DAY_IN_MILLIS = 24L * 60L * 60L * 1000L;

	/**
	 * True when the active network is connected; with wifiOnly set to 1, only when that network
	 * is Wi-Fi.
	 */
	public static boolean connectToInternetViaWifi(Context context, int wifiOnly) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if ((info == null) || (info.isConnected() == false)) {
			return false;
		}
		if (wifiOnly == 1) {
			return (info.getType() == ConnectivityManager.TYPE_WIFI);
		}
		return true;
	}

	/**
	 * Whole days (24 hours) elapsed from "from" to "to", rounded towards zero: 36 hours later
	 * gives 1, 36 hours earlier gives -1, and anything under a day gives 0.
	 */
	public static int getSignedDiffInDays(Date from, Date to) {
		return (int) ((to.getTime() - from.getTime()) / DAY_IN_MILLIS);
	}
}
