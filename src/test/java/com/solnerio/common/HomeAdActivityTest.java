/*
 * Tests HomeAdActivity, set up through the spalash_params system property. The cases cover whether
 * MobileMain starts the splash for the locale, downloading the image once per version from a local
 * HttpServer, closing after the duration, the exit and ok touch areas, and closing when there is
 * no image or the ad has expired. @After clears the property, restores the locale and deletes
 * ad.jpg, so each case starts with no image.
 */
package com.solnerio.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melrerix.oeverdream.MobileMain;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeAdActivityTest {
	/**
	 * The directory these tests write ad.jpg into and expect the activity to read it from.
	 */
	private final File adDir = new File(Environment.getExternalStorageDirectory(), "examplestudio");
	private final Locale locale = Locale.getDefault();

	@After
	public void restore() {
		System.clearProperty("spalash_params");
		Locale.setDefault(locale);
		new File(adDir, "ad.jpg").delete();
	}

	private static void params(String value) {
		System.setProperty("spalash_params", value);
	}

	private static HomeAdActivity showAd() {
		return Robolectric.buildActivity(HomeAdActivity.class).setup().get();
	}

	/** A 640x960 image, larger than the view, so touches are scaled to it. */
	private void writeAd() throws IOException {
		// The content is blank; only the 640x960 size matters, because touches are scaled by it.
		adDir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(adDir, "ad.jpg"))) {
			Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
	}

	private static Intent startedByLaunch() {
		// Only create runs, so the intent found is one that MobileMain's onCreate started.
		return shadowOf(Robolectric.buildActivity(MobileMain.class).create().get()).getNextStartedActivity();
	}

	@Test
	public void splashStartsWhenSpalashShowNamesTheLocale() {
		params("{spalash_show=cn}");
		// Under the default locale "cn" starts nothing, while the list "cn,en" starts the splash,
		// so values are split at commas.
		assertNull(startedByLaunch());
		params("{spalash_show=cn,en}");
		assertEquals(HomeAdActivity.class.getName(), startedByLaunch().getComponent().getClassName());
		Locale.setDefault(Locale.CHINA);
		params("{spalash_show=en}");
		// Under Locale.CHINA, "en" starts nothing and "cn" starts the splash.
		assertNull(startedByLaunch());
		params("{spalash_show=cn}");
		assertEquals(HomeAdActivity.class.getName(), startedByLaunch().getComponent().getClassName());
	}

	@Test
	public void newVersionDownloadsTheImageOnce() throws Exception {
		byte[] image = "image bytes".getBytes("UTF-8");
		AtomicInteger fetches = new AtomicInteger();
		// Port 0 takes any free loopback port; the handler counts fetches so the test can check
		// the download happened only once.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ad.jpg", exchange -> {
			fetches.incrementAndGet();
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		server.start();
		try {
			params("{image_url=http://127.0.0.1:" + server.getAddress().getPort() + "/ad.jpg}{version=12}");
			HomeAdActivity first = Robolectric.buildActivity(HomeAdActivity.class).create().get();
			// The download runs off the test thread, so this polls up to 200 times every 50 ms, 10
			// s in all, for version 12 to be stored.
			for (int i = 0; i < 200 && first.preferences.getInt("version", -1) != 12; i++) {
				Thread.sleep(50);
			}
			assertEquals(12, first.preferences.getInt("version", -1));
			assertArrayEquals(image, Files.readAllBytes(new File(adDir, "ad.jpg").toPath()));
			HomeAdActivity second = Robolectric.buildActivity(HomeAdActivity.class).create().get();
			// Run directly on a second activity with version 12 already stored, the task is
			// expected to make no request, so fetches stays at 1.
			new AdDownloadTask(second).run();
			assertEquals(1, fetches.get());
		} finally {
			// Stopped in finally so a failed assertion does not leave the port open.
			server.stop(0);
		}
	}

	@Test
	public void adShowsForItsDurationThenCloses() throws IOException {
		writeAd();
		params("{duration=2}");
		HomeAdActivity activity = showAd();
		// duration=2 means 2000 ms: at 1900 ms the closer has not run yet, and 200 ms later it
		// has.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(activity.isFinishing());
	}

	/** Touches the ad at a point given in the image's pixels. */
	private static void touch(HomeAdActivity activity, int imageX, int imageY) {
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Maps image pixels to view pixels, which AdView's onTouchEvent scales back: on a view 320
		// wide, image x 600 becomes 300 and then 600 again.
		float x = imageX * view.getWidth() / 640f, y = imageY * view.getHeight() / 960f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void exitTouchClosesAndOkTouchOpensUrl() throws IOException {
		writeAd();
		// Bounds are left,top,right,bottom in image pixels: exit covers 540..640 by 0..100 and ok
		// covers 0..200 by 800..960.
		params("{exit_button_position=540,0,640,100}{ok_button_position=0,800,200,960}{url=market://details?id=game}");
		HomeAdActivity exit = showAd();
		// (600, 50) falls inside exit, which closes the ad without starting anything.
		touch(exit, 600, 50);
		assertTrue(exit.isFinishing());
		assertNull(shadowOf(exit).getNextStartedActivity());

		HomeAdActivity ok = showAd();
		// (300, 50) is outside both boxes, so the ad stays open.
		touch(ok, 300, 50);
		assertFalse(ok.isFinishing());
		// (100, 880) falls inside ok, which opens the url and then closes the ad.
		touch(ok, 100, 880);
		Intent opened = shadowOf(ok).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=game", opened.getDataString());
		assertTrue(ok.isFinishing());
	}

	@Test
	public void noImageOrExpiredAdCloses() throws IOException {
		// With no ad.jpg written, the activity is expected to close straight away.
		assertTrue(showAd().isFinishing());
		writeAd();
		// The test expects expire_date 000101 to count as past and 991231 as not yet reached.
		params("{expire_date=000101}");
		// Finishing in onCreate, it is neither started nor resumed.
		assertTrue(Robolectric.buildActivity(HomeAdActivity.class).create().get().isFinishing());
		params("{expire_date=991231}");
		assertFalse(showAd().isFinishing());
	}
}
