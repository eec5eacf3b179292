/*
 * Reads three remote parameter strings into maps in onCreate and uses them to decide whether to
 * open HomeAdActivity, whether the options menu gets items, the banner alpha and the banner and
 * push switches. It records the first-launch time in default preferences and passes it, with the
 * ad delay, to AdManager's static fields, which getBannerAds and checkPushAd read on resume.
 * Banner views gathered in adViews are detached from the WindowManager on pause. If callBack is
 * set, they also come off while the menu is prepared and return when it closes.
 */
package com.solnerio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.umeng.fb.a_2;
import com.umeng.fb.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BaseActivity extends Activity {
	/**
	 * When true, banners are taken down while the options menu opens and fetched again when it
	 * closes.
	 */
	public boolean callBack = false;
	private String packageName;
	private Map spalashParams;
	private Map baseParams;
	private Map moreParams;
	private float alpha = 1f;
	/**
	 * Set in onPause and cleared in onResume; onOptionsMenuClosed skips fetching banners while it
	 * is true.
	 */
	boolean onPause = false;
	/**
	 * Views from AdManager.getBannerAds; an entry stays until WindowManager.removeView succeeds on
	 * it.
	 */
	private List adViews = new ArrayList();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b_2.a(this, a_2.NotificationBar);
		b_2.b();
		packageName = getPackageName();
		com.umeng.a.a.b(false);
		com.umeng.a.a.a(60000L);
		com.umeng.a.a.c(this);
		com.umeng.a.a.a(false);
		com.umeng.b.a.a(false);
		com.umeng.b.a.a(this, 24*1000*3600);
		com.umeng.a.a.f(this);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// parse turns a null or empty string into an empty map, so a missing key makes the later
		// get calls return null rather than throw.
		spalashParams = parse(com.umeng.a.a.a(this, "spalash_params"));
		moreParams = parse(com.umeng.a.a.a(this, "more_params"));
		baseParams = parse(com.umeng.a.a.a(this, "base_params"));
		String spalash_show = (String) spalashParams.get("spalash_show");
		boolean show_spalash_page = false;
		// Locale.CHINA matches only Chinese with country CN, and every other locale looks for EN.
		// The test is a substring match on the uppercased value, so "cn,en" opens HomeAdActivity
		// in both cases.
		if (Locale.CHINA.equals(Locale.getDefault())) {
			show_spalash_page = spalash_show != null
					&& spalash_show.trim().toUpperCase().indexOf("CN")  >= 0;
		} else {
			show_spalash_page = spalash_show != null
					&& spalash_show.trim().toUpperCase().indexOf("EN") >= 0;
		}
		if (show_spalash_page) {
			startActivity(new Intent(this, HomeAdActivity.class));
		}

		String alphaStr = (String) baseParams.get("banner_ad_alpha");
		// A null or non-numeric banner_ad_alpha throws and is ignored, leaving alpha at 1. A
		// negative value turns banner fetching off in onResume and onOptionsMenuClosed.
		try {
			alpha = Float.parseFloat(alphaStr);
		} catch (Exception e) {
		}
		long time = sp.getLong("installtimestamp", -1);
		// Only the first launch writes the timestamp. Later launches reuse the stored value, so
		// the ad delay counts from first install.
		if (time < 0) {
			SharedPreferences.Editor editor = sp.edit();
			time = System.currentTimeMillis();
			editor.putLong("installtimestamp", time);
			editor.commit();
		}
		// This is null when base_params lacks ad_delay, and AdManager then falls back to its
		// default delay.
		AdManager.adDelaySeconds = (String) baseParams.get("ad_delay");
		AdManager.installTimestamp = time;

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		String show = (String) moreParams.get("more_show");
		boolean showMoreMenu = false;
		// Same region rule as the splash check, applied to more_show. When it fails the menu stays
		// empty, but true is still returned.
		if (Locale.CHINA.equals(Locale.getDefault())) {
			showMoreMenu = show != null
					&& show.trim().toUpperCase().indexOf("CN") >= 0;
		} else {
			showMoreMenu = show != null
					&& show.trim().toUpperCase().indexOf("EN") >= 0;
		}
		if (showMoreMenu) {
			MenuInflater inflater = new MenuInflater(this);
			inflater.inflate(R.menu.menu, menu);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.moreGame) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + packageName));
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(marketIntent);
		}
		if (item.getItemId() == R.id.recommendApp) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.ui_app_name) +
					getString(R.string.ui_recommend_msg) + " market://details?id=" + packageName);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ui_recommend_mail_subject) + " " + getString(R.string.ui_app_name));
			startActivity(Intent.createChooser(shareIntent, getString(R.string.ui_share_title)));
		}

		if (item.getItemId() == R.id.menu_moreGame) {
			Intent intent = new Intent(this, MoreGames.class);
			startActivity(intent);
		}
		if (item.getItemId() == R.id.menuFeedback) {
			b_2.a(this);
		}
		
		if (item.getItemId() == R.id.menu_exitGame) {
			menuExitFlash();
		}
		return super.onOptionsItemSelected(item);
	}

	public void menuExitFlash() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onOptionsMenuClosed(Menu menu) {

		// Restores banners that onPrepareOptionsMenu took down, unless the activity is paused.
		if (!onPause && callBack && alpha >= 0) {
			adViews.addAll(AdManager.getBannerAds(this, alpha));
		}
		super.onOptionsMenuClosed(menu);

	}

	@SuppressWarnings("unchecked")
	protected void onPause() {
		super.onPause();
		com.umeng.a.a.a(this);
		onPause = true;
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// An entry leaves the list only after removeView succeeds, so nulls and views whose
		// removal throws stay for the next pass.
		Iterator iterator = adViews.iterator();
		while (iterator.hasNext()) {
			try {
				View adView = (View) iterator.next();
				if (adView != null) {
					wm.removeView(adView);
					iterator.remove();
				}
			} catch (Exception e) {
			}
		}
	}

	@SuppressWarnings("unchecked")
	public boolean onPrepareOptionsMenu(Menu menu) {
		String show = (String) moreParams.get("more_show");
		boolean showMoreMenu = false;
		if (Locale.CHINA.equals(Locale.getDefault())) {
			showMoreMenu = show != null
					&& show.trim().toUpperCase().indexOf("CN") >= 0;
		} else {
			showMoreMenu = show != null
					&& show.trim().toUpperCase().indexOf("EN") >= 0;
		}
		// Banners come off before the menu shows only when callBack is set and the menu has items;
		// onOptionsMenuClosed adds fresh ones afterwards.
		if (callBack && showMoreMenu) {
			WindowManager wm = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			Iterator iterator = adViews.iterator();
			while (iterator.hasNext()) {
				try {
					View adView = (View) iterator.next();
					if (adView != null) {
						wm.removeView(adView);
						iterator.remove();
					}
				} catch (Exception e) {
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@SuppressWarnings("unchecked")
	protected void onResume() {
		super.onResume();
		onPause = false;
		com.umeng.a.a.b(this);
		String adSwitch = (String) baseParams.get("banner_ad_switch");
		if (adSwitch != null) {
			adSwitch = adSwitch.trim();
		}
		// A missing switch counts as on. Only off, 0 or false, trimmed and in any case, turn it
		// off, so " OFF " disables banners.
		boolean isAdSwitchOpen = (!("off".equalsIgnoreCase(adSwitch)
				|| "0".equalsIgnoreCase(adSwitch) || "false"
					.equalsIgnoreCase(adSwitch)));

		if (isAdSwitchOpen && alpha >= 0) {
			adViews.addAll(AdManager.getBannerAds(this, alpha));
		}

		String pushAdSwitch = (String) baseParams.get("push_ad_switch");
		if (pushAdSwitch != null) {
			pushAdSwitch = pushAdSwitch.trim();
		}
		// The push switch follows the same rule as the banner switch.
		boolean isPushAdSwitch = (!("off".equalsIgnoreCase(pushAdSwitch)
				|| "0".equalsIgnoreCase(pushAdSwitch) || "false"
					.equalsIgnoreCase(pushAdSwitch)));
		if (isPushAdSwitch) {
			AdManager.checkPushAd(this);
		}
	}

	// Parses a string of "{key=value}" groups into a map.
	public Map parse(String value) {
		Map map = new HashMap();
		if (value == null || "".equals(value.trim())) {
			return map;
		}
		value = value.trim();
		int index = -1;
		while ((index = value.indexOf('{')) >= 0) {
			int end = value.indexOf('}');
			// A '}' before the next '{' stops parsing, so "}{a=1}" yields an empty map.
			if (end < index) {
				break;
			}
			String nv = value.substring(index + 1, end);
			// The key must be non-empty and the split is at the first '=', so "{=x}" is skipped
			// and "{a=b=c}" maps a to "b=c". A repeated key keeps its last value.
			if (nv != null && nv.indexOf("=") > 0) {
				int i = nv.indexOf("=");
				String v1 = nv.substring(0, i);
				String v2 = nv.substring(i + 1);
				map.put(v1.trim(), v2.trim());
			}
			// Everything through this '}' is dropped, so text between groups is ignored and
			// "{a=1}{b=2}" takes two passes. With no '}' left, indexOf gives -1 and the loop ends.
			value = value.substring(end + 1);
		}
		return map;
	}
}
