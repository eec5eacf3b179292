/*
 * Holds ad settings in static fields that BaseActivity fills in onCreate. Once the configured
 * delay since first install has passed, the two checks refresh the isChina flag from the device
 * locale.
 */
package com.solnerio.common;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdManager {

	public static boolean isChina = false;
	public static String adDelaySeconds = "";
	public static long installTimestamp = -1l;
	public static long defaultDelayMillis = 1;

	public static List getBannerAds(Activity activity,float alpha) {
		long delayMillis = defaultDelayMillis;
		List list = new ArrayList();
		long now = System.currentTimeMillis();
		try {
			// adDelaySeconds is in seconds, so "30" gives 30000 ms; null or non-numeric text
			// throws NumberFormatException and leaves the 1 ms default.
			delayMillis = Long.parseLong(adDelaySeconds) * 1000;
		} catch (NumberFormatException e) {
		}
		// installTimestamp stays -1 until BaseActivity.onCreate sets it, which keeps the region
		// check off until then.
		if (installTimestamp > 0 && now - installTimestamp > delayMillis) {
			detectChinaRegion();
		}
		return list;
	}

	private static void detectChinaRegion() {
		String country = Locale.getDefault().getCountry();
		// getCountry can return an empty string, which gives false.
		isChina = country.toUpperCase().equals("CN");

	}

	public static void checkPushAd(Activity activity) {
		long delayMillis = defaultDelayMillis;
		long now = System.currentTimeMillis();
		try {
			delayMillis = Long.parseLong(adDelaySeconds) * 1000;
		} catch (NumberFormatException e) {
		}
		if (installTimestamp > 0 && now - installTimestamp > delayMillis) {
			detectChinaRegion();
		}
	}

	public static void initRegion(Context context) {
		detectChinaRegion();
	}
}
