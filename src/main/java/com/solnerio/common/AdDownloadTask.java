/*
 * Fetches the ad image named by HomeAdActivity.imageUrl into the activity's ad directory and, once
 * it is saved, records the activity's version in its preferences. It reads only fields that
 * HomeAdActivity.onCreate sets before it starts this task's thread.
 */
package com.solnerio.common;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class AdDownloadTask implements Runnable {
	final HomeAdActivity activity;

	AdDownloadTask(HomeAdActivity activity) {
		this.activity = activity;
	}

	public void run() {
		try {
			File fa = new File(activity.adDirectory);
			if (!fa.exists()) {
				fa.mkdir();
			}
			// Nothing is fetched unless onCreate found a remote version above the stored one, so
			// otherwise the existing ad file is kept.
			if (activity.isNetworkConnected() && activity.imageUrl != null
					&& !"".equals(activity.imageUrl) && activity.hasNewAd) {
				URL url = new URL(activity.imageUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Bytes go to tmp.jpg first, so a failed read throws to the outer catch before the
				// rename and version save, leaving the previous ad and version in place.
				try (InputStream inputStream = conn.getInputStream();
						FileOutputStream fout = new FileOutputStream(
								activity.adDirectory + "/" + "tmp.jpg")) {
					byte[] bs = new byte[1024];
					int len = -1;
					while ((len = inputStream.read(bs)) != -1) {
						fout.write(bs, 0, len);
					}
					fout.flush();
				}
				try {
					File fp = new File(fa, "tmp.jpg");
					fp.renameTo(new File(activity.adDirectory + "/"
							+ activity.adFileName));
					SharedPreferences.Editor editor = activity.preferences.edit();
					editor.putInt("version", activity.version);
					editor.commit();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			// do nothing;
		}
	}
}
