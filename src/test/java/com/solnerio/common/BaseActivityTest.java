/*
 * Tests the BaseActivity behaviour that MobileMain inherits. They cover when the options menu is
 * shown, what each menu item starts, how the two params parsers read "{key=value}" groups, keeping
 * the first install time, and the region check held back by ad_delay. Each case sets system
 * properties and the locale before launching, and @After clears both so no case sees another's
 * values.
 */
package com.solnerio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.melrerix.oeverdream.MobileMain;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	/**
	 * The details URL for this package; the moreGame item is expected to open it and the share
	 * text to end with it.
	 */
	private static final String MARKET = "market://details?id=com.melrerix.oeverdream";
	private final Locale locale = Locale.getDefault();

	@After
	public void restore() {
		System.clearProperty("more_params");
		System.clearProperty("base_params");
		Locale.setDefault(locale);
	}

	private static MobileMain launch() {
		// Each call creates a fresh activity through the full lifecycle, so it picks up the
		// properties set just before it.
		return Robolectric.buildActivity(MobileMain.class).setup().get();
	}

	private static Menu menuOf(MobileMain main) {
		Menu menu = new RoboMenu(main);
		// Called directly because no options menu is opened under Robolectric.
		main.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void menuShowsWhenMoreShowNamesTheLocale() {
		System.setProperty("more_params", "{more_show=cn}");
		// Under a default locale other than China, "cn" hides every item while "En" shows all 5,
		// so the match ignores case.
		assertEquals(0, menuOf(launch()).size());
		System.setProperty("more_params", "{more_show=En}");
		assertEquals(5, menuOf(launch()).size());
		Locale.setDefault(Locale.CHINA);
		// Under Locale.CHINA the result flips: "En" now hides the menu and "cn" shows it.
		assertEquals(0, menuOf(launch()).size());
		System.setProperty("more_params", "{more_show=cn}");
		assertEquals(5, menuOf(launch()).size());
	}

	@Test
	public void menuItemsDoTheirJobs() {
		System.setProperty("more_params", "{more_show=en}");
		MobileMain main = launch();
		Menu menu = menuOf(main);
		ShadowActivity shadow = shadowOf(main);
		main.onOptionsItemSelected(menu.findItem(R.id.moreGame));
		assertEquals(MARKET, shadow.getNextStartedActivity().getDataString());

		main.onOptionsItemSelected(menu.findItem(R.id.recommendApp));
		// Recommend is expected to wrap its share intent in a chooser whose EXTRA_INTENT holds the
		// text.
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.ui_app_name) + main.getString(R.string.ui_recommend_msg) + " " + MARKET,
				share.getStringExtra(Intent.EXTRA_TEXT));

		main.onOptionsItemSelected(menu.findItem(R.id.menu_moreGame));
		Intent more = shadow.getNextStartedActivity();
		assertEquals(MoreGames.class.getName(), more.getComponent().getClassName());
		// Creating MoreGames with the started intent shows it opening the market's publisher
		// search and finishing itself.
		MoreGames games = Robolectric.buildActivity(MoreGames.class, more).create().get();
		assertEquals("market://search?q=pub:" + games.getString(R.string.ui_publisher),
				shadowOf(games).getNextStartedActivity().getDataString());
		assertTrue(games.isFinishing());

		main.onOptionsItemSelected(menu.findItem(R.id.menuFeedback));
		// Feedback must not close the game; only the exit item finishes it, through menuExitFlash.
		assertFalse(main.isFinishing());
		main.onOptionsItemSelected(menu.findItem(R.id.menu_exitGame));
		assertTrue(main.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void bothParsersReadKeyValueGroups() {
		// Built but not created, because parseParams needs no lifecycle.
		HomeAdActivity ad = Robolectric.buildActivity(HomeAdActivity.class).get();
		for (Function<String, Map> parse : List.<Function<String, Map>>of(launch()::parse, ad::parseParams)) {
			// Key and value are trimmed and split at the first '=', so "{b = x=y}" gives b mapped
			// to "x=y".
			assertEquals(Map.of("a", "1", "b", "x=y"), parse.apply("{a=1}{b = x=y}"));
			// A stray '}' first gives an empty map, even though a good group follows.
			assertTrue(parse.apply("}{a=1}").isEmpty());
			// Junk after a closing brace ends the parse, so {b=2} is never read.
			assertEquals(Map.of("a", "1"), parse.apply("{a=1}x}{b=2}"));
			// A blank value is kept as "", while the group with an empty key is dropped.
			assertEquals(Map.of("a", ""), parse.apply("{a= }{=z}"));
			assertTrue(parse.apply(" ").isEmpty());
		}
	}

	@Test
	public void installTimeIsKeptFromTheFirstLaunch() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(launch());
		long first = sp.getLong("installtimestamp", -1);
		// The first launch stores a positive install time and copies it into
		// AdManager.installTimestamp.
		assertTrue(first > 0);
		assertEquals(first, AdManager.installTimestamp);
		sp.edit().putLong("installtimestamp", 12345L).commit();
		launch();
		// A later launch keeps the stored 12345 rather than overwriting it, and loads it into
		// AdManager.
		assertEquals(12345L, sp.getLong("installtimestamp", -1));
		assertEquals(12345L, AdManager.installTimestamp);
	}

	private static boolean regionCheckedByLaunch(String baseParams, long installedMillisAgo) {
		// Reset first, because a true left over from an earlier call would hide whether this
		// launch set it.
		AdManager.isChina = false;
		System.setProperty("base_params", baseParams);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("installtimestamp", System.currentTimeMillis() - installedMillisAgo).commit();
		launch();
		return AdManager.isChina;
	}

	@Test
	public void regionCheckWaitsForAdDelayAndFollowsTheSwitches() {
		Locale.setDefault(Locale.CHINA);
		// With ad_delay=60, an install 30 s ago is expected to skip the check and one 90 s ago to
		// run it, so 60 is read as seconds, that is 60000 ms.
		assertFalse(regionCheckedByLaunch("{ad_delay=60}", 30000));
		assertTrue(regionCheckedByLaunch("{ad_delay=60}", 90000));
		assertTrue(regionCheckedByLaunch("{ad_delay=60}{banner_ad_switch=off}", 90000));
		assertTrue(regionCheckedByLaunch("{ad_delay=60}{push_ad_switch=OFF}", 90000));
		// One switch set to off still allows the check; the test expects 0 together with false, or
		// off together with banner_ad_alpha -1, to stop it.
		assertFalse(regionCheckedByLaunch("{ad_delay=60}{banner_ad_switch=0}{push_ad_switch=false}", 90000));
		assertFalse(regionCheckedByLaunch("{ad_delay=60}{push_ad_switch=off}{banner_ad_alpha=-1}", 90000));
	}
}
