/*
 * Robolectric tests of MobileMain. They check the launched layout and window, how touches are
 * kept, where the renderer puts the touch quad, what the resume dialog does to the game view and
 * to audio, and the layout's orientation calls. @Before runs the full launch through the shared
 * controller. pauseAndComeBack drives that same activity through pause and resume to raise the
 * dialog.
 */
package com.melrerix.oeverdream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melrerix.layout.MulTouchPad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MobileMainTest {
	/** A game view that records what the renderer and the resume dialog call on it. */
	static class RecordingView extends MobileViewGLES {
		/**
		 * The looper OnIdle last ran on; it stays null until OnIdle runs.
		 */
		Looper idledOn;
		/**
		 * Counts onResume calls, including those that flashResume makes through
		 * GLSurfaceView.onResume.
		 */
		int resumed;

		RecordingView(Context context) {
			super(context, null);
		}

		@Override
		public void OnIdle() {
			idledOn = Looper.myLooper();
			super.OnIdle();
		}

		@Override
		public void onResume() {
			resumed++;
			super.onResume();
		}
	}

	/**
	 * Kept as a field so pauseAndComeBack can later pause and resume the very activity that launch
	 * created.
	 */
	private final ActivityController<MobileMain> controller = Robolectric.buildActivity(MobileMain.class);
	private MobileMain main;

	@Before
	public void launch() {
		// setup runs create, start, postCreate, resume and visible in one go.
		main = controller.setup().get();
	}

	@Test
	public void launchShowsTouchPadFullScreen() {
		ViewGroup content = main.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		// The layout under the content frame is expected to hold just the game view that onCreate
		// found by id.
		assertEquals(1, layout.getChildCount());
		assertSame(main.mMobileView, layout.getChildAt(0));
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// setOrientation at launch is expected to leave the orientation unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
	}

	@Test
	public void touchKeepsFirstPointer() {
		MobileViewGLES view = main.mMobileView;
		// The obtain arguments are downTime, eventTime, action, x, y and metaState.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40f, 60f, 0));
		assertTrue(view.mbDraw1);
		assertEquals(40f, view.mTouchX1, 0f);
		assertEquals(60f, view.mTouchY1, 0f);
		// ACTION_UP only clears the flag; the last coordinates stay.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40f, 60f, 0));
		assertFalse(view.mbDraw1);
	}

	@Test
	public void frameDrawsTouchPointThenRunsOnIdleOnMainLooper() {
		// Built for this test and never attached, so the renderer callbacks below are called by
		// hand on the test thread.
		RecordingView view = new RecordingView(main);
		// GLSurfaceView keeps the renderer in its private mRenderer field, so it is read by
		// reflection.
		ViewRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		// Uses a 480x800 surface, so a touch's GL y works out as 800 minus the view y.
		renderer.onSurfaceChanged(null, 480, 800);
		Bitmap texture = BitmapFactory.decodeResource(main.getResources(), R.drawable.touch_point);
		int width = texture.getWidth(), height = texture.getHeight();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0));
		renderer.onDrawFrame(null);
		float[] quad = ReflectionHelpers.getField(renderer, "mVerticesData");
		// With the touch at (100, 100) and a texture w wide, the quad's left edge is 100 - w/2,
		// using integer division; for w = 64 that is 68, and the right edge checked at quad[10] is
		// 132.
		assertEquals(100 - width / 2, quad[0], 0f);
		// The top edge is flipped to 700 + h/2, because GL's y runs upward from the bottom of the
		// 800-pixel surface.
		assertEquals(800 - 100 + height / 2, quad[1], 0f);
		assertEquals(100 + width / 2, quad[10], 0f);
		// OnIdle has not yet run after the frame; it is expected to run only once the main looper
		// runs its queue.
		assertNull(view.idledOn);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(Looper.getMainLooper(), view.idledOn);
	}

	private AlertDialog pauseAndComeBack() {
		// onPause sets paused, so the onResume that follows shows the resume dialog.
		controller.pause().resume();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void pressBack(AlertDialog dialog) {
		// Back needs both a down and an up event to reach the dialog's key listener.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void resumeDialogResumesTheGameView() {
		RecordingView view = new RecordingView(main);
		main.mMobileView = view;
		pauseAndComeBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted before the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, view.resumed);
		pressBack(pauseAndComeBack());
		// Back on the second dialog is expected to resume the view too, bringing the count to 2.
		assertEquals(2, view.resumed);
	}

	@Test
	public void resumeDialogWithStatus1116OnlyUnmutes() {
		RecordingView view = new RecordingView(main);
		main.mMobileView = view;
		// With mUserStatus 1116, both the button and back are expected to unmute music while
		// leaving the view unresumed.
		main.mUserStatus = 1116;
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		view.setSilence(true);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		pauseAndComeBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		// Mutes again so that the back path's unmute is tested on its own.
		view.setSilence(true);
		pressBack(pauseAndComeBack());
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertEquals(0, view.resumed);
	}

	@Test
	public void layoutAsksForLandscapeAndPortrait() {
		MulTouchPad pad = new MulTouchPad(main);
		pad.setOrientationLandscape(main);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		pad.setOrientationPortrait(main);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
	}
}
