package com.melrerix.oeverdream;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.melrerix.layout.MulTouchPad;
import com.solnerio.common.BaseActivity;

/**
 * Launcher activity of the game: the touch pad layout with its GL view, and a resume dialog
 * when the game comes back after a pause.
 */
public class MobileMain extends BaseActivity {
	private static int screenMode;
	public int mUserStatus;
	public MobileViewGLES mMobileView;
	private boolean paused = false;

	/**
	 * Keeps the screen mode that onCreate applies before the content view; 1 is full screen
	 * with no title.
	 */
	public static void screenModeVal(int mode) {
		screenMode = mode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MulTouchPad layout = new MulTouchPad(this);
		layout.setMode(1);
		if (screenMode == 1) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		layout.setOrientation(this);
		layout.setContentView();
		layout.CreateMenuEvent();
		mMobileView = findViewById(R.id.mobile_view);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMobileView.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			paused = false;
			new AlertDialog.Builder(this)
					.setMessage(R.string.resume_message)
					.setPositiveButton(R.string.resume_button, new ResumeOnClickListener(this))
					.setOnKeyListener(new ResumeOnKeyListener(this))
					.show();
		}
	}

	@Override
	public void menuExitFlash() {
		finish();
	}
}
