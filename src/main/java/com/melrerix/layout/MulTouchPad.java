/*
 * Layout variant that puts R.layout.multouchpad on the main activity through the inherited
 * mMobileMain, and leaves the menu, direction and plain orientation hooks empty. setMode sets one
 * fixed screen mode, and the two orientation methods request a fixed landscape or portrait
 * orientation.
 */
package com.melrerix.layout;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.melrerix.oeverdream.MobileMain;
import com.melrerix.oeverdream.R;

public class MulTouchPad extends ViewLayout{

	public MulTouchPad(Context context) 
	{
		super(context);
	}

	@Override
	public void MenuDirectionVisible() {
	}

	@Override
	public void MenuDirectionGone() {
	}

	@Override
	public void CreateMenuEvent() {
	}

	@Override
	public void setContentView() {
		mMobileMain.setContentView(R.layout.multouchpad);
	}

	@Override
	public void setMode(int mode) {
		// The mode argument is not used; 1 is passed whatever mode is given.
		MobileMain.screenModeVal(1);
	}

	@Override
	public void setOrientation(Activity activity) {
	}

	@Override
	public void setOrientationLandscape(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void setOrientationPortrait(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
