/*
 * Shows an ad screen whose settings come from the spalash_params string. It compares the remote
 * version with the one in default preferences and starts AdDownloadTask on a new thread to fetch
 * the image when the remote version is newer. The task reads this activity's package-private
 * fields, all of which are set before the thread starts. onResume shows the AdView if it holds a
 * bitmap and finishes otherwise. An expire_date earlier than today makes onCreate finish before
 * any of this.
 */
package com.solnerio.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HomeAdActivity extends Activity {
	private AdView adView;
	String adDirectory = Environment.getExternalStorageDirectory().getPath()
			+ "/" + "examplestudio";
	String adFileName = "ad.jpg";
	boolean hasNewAd = false;
	String clickUrl = "";
	/**
	 * Both bounds arrays hold four ints each and are replaced only when the matching position
	 * parameter parses into at least four integers.
	 */
	int exitButtonBounds[] = { 274, 5, 312, 43 };
	int okButtonBounds[] = { 6, 424, 132, 472 };
	int durationMillis = 5000;
	String imageUrl;
	private int defaultVersion = 10;
	private DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
	SharedPreferences preferences;
	/**
	 * Version to save after a download. It stays 10 unless onCreate finds a newer one.
	 */
	int version = defaultVersion;

	// Parses a string of "{key=value}" groups into a map.
	public Map parseParams(String value) {
		Map map = new HashMap();
		if (value == null || "".equals(value.trim())) {
			return map;
		}
		value = value.trim();
		int index = -1;
		while ((index = value.indexOf('{')) >= 0) {
			int end = value.indexOf('}');
			if (end < index) {
				break;
			}
			String nv = value.substring(index + 1, end);
			if (nv != null && nv.indexOf("=") > 0) {
				int i = nv.indexOf("=");
				String v1 = nv.substring(0, i);
				String v2 = nv.substring(i + 1);
				map.put(v1.trim(), v2.trim());
			}
			value = value.substring(end + 1);
		}
		return map;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo[] infos = manager.getAllNetworkInfo();
		// True as soon as any reported network is connected.
		if (infos != null) {
			for (NetworkInfo info : infos) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.umeng.a.a.b(true);
		com.umeng.a.a.f(this);
		Map params = parseParams(com.umeng.a.a.a(this, "spalash_params"));
		this.imageUrl = (String) params.get("image_url");
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// This local version shadows the field, and a first run stores and uses 10.
		int version = preferences.getInt("version", -1);
		if (version < 0) {
			SharedPreferences.Editor editor = preferences.edit();
			version = defaultVersion;
			editor.putInt("version", defaultVersion);
			editor.commit();
		}

		if (params != null) {
			clickUrl = (String) params.get("url");
			String exitButtonPosition = (String) params
					.get("exit_button_position");
			String okButtonPosition = (String) params.get("ok_button_position");
			String expireDate = (String) params.get("expire_date");
			String duration = (String) params.get("duration");
			String newVersion = (String) params.get("version");
			try {
				// duration is in seconds, so "8" gives 8000 ms, while a missing or non-numeric
				// value gives 5000.
				durationMillis = Integer.parseInt(duration) * 1000;
			} catch (Exception e) {
				durationMillis = 5000;
			}
			try {
				int v = Integer.parseInt(newVersion);
				// With stored 10 and remote "12", hasNewAd is set and the field becomes 12. An
				// equal or lower remote version leaves the current ad as it is.
				if (version < v) {
					hasNewAd = true;
					this.version = v;
				}
			} catch (Exception e) {
				if (version < defaultVersion) {
					hasNewAd = true;
					this.version = defaultVersion;
				}
			}

			try {
				String[] points = exitButtonPosition.split(",");
				int position[] = new int[4];
				// position is assigned only after all four entries parse, so a bad entry or a null
				// parameter throws and keeps the defaults. Entries beyond the fourth are ignored.
				if (points != null && points.length >= 4) {
					for (int i = 0; i < 4; i++) {
						position[i] = Integer.parseInt(points[i]);
					}
					this.exitButtonBounds = position;
				}
			} catch (Exception e) {
			}

			try {
				String[] points = okButtonPosition.split(",");
				int position[] = new int[4];
				if (points != null && points.length >= 4) {
					for (int i = 0; i < 4; i++) {
						position[i] = Integer.parseInt(points[i]);
					}
					this.okButtonBounds = position;
				}
			} catch (Exception e) {
			}
			String currentDate = dateFormat.format(new Date());

			// yyMMdd strings compare character by character, which orders dates in this format
			// correctly. An expired ad finishes before the download thread or view is created.
			if (expireDate != null && !"".equals(expireDate)
					&& currentDate.compareTo(expireDate) > 0) {
				this.finish();
				return;
			}
		}
		new Thread(new AdDownloadTask(this)).start();
		adView = new AdView(this, this);
		setContentView(adView);
	}

	protected void onPause() {
		// adView is released only when the activity is leaving for good, not on a temporary pause.
		if (this.isFinishing()) {
			adView.release();
		}
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		if (adView.bitmap != null) {
			adView.startShow();
		} else {
			finish();
		}
	}
}
