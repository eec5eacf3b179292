/*
 * Runs MobileMain through create, start and resume under Robolectric and prints what the launch
 * left behind: the content view tree, whether the full-screen flag is set, the requested
 * orientation and the next activity it started. It asserts nothing; its output is only for
 * reading.
 */
package com.melrerix.oeverdream;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part of launching MobileMain (create, start, resume) under
 * Robolectric and prints what the screen then holds. Run: mvn -q test -Dtest=LaunchMain
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMain {
	@Test
	public void launch() {
		MobileMain main = Robolectric.buildActivity(MobileMain.class).create().start().resume().get();
		System.out.println("content view: " + describe(main.findViewById(android.R.id.content)));
		System.out.println("full screen: " + ((main.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0));
		System.out.println("orientation asked for: " + main.getRequestedOrientation());
		// Takes the next started intent off the shadow's queue; it is null when the launch started
		// nothing.
		Intent started = shadowOf(main).getNextStartedActivity();
		System.out.println("activity started: " + (started == null ? "none" : started.getComponent().getClassName()));
	}

	private static String describe(View view) {
		String text = view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			text += " @" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				text += (i == 0 ? " [" : ", ") + describe(group.getChildAt(i));
			}
			// An empty group gets no brackets at all.
			text += group.getChildCount() > 0 ? "]" : "";
		}
		return text;
	}
}
