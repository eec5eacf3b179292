package com.melrerix.layout;

import android.app.Activity;
import android.content.Context;

import com.melrerix.oeverdream.MobileMain;

/**
 * A screen layout of the game: it picks the screen mode, orientation and content view of
 * mMobileMain.
 */
public abstract class ViewLayout {
	protected final MobileMain mMobileMain;

	public ViewLayout(Context context) {
		mMobileMain = (MobileMain) context;
	}

	public abstract void MenuDirectionVisible();

	public abstract void MenuDirectionGone();

	public abstract void CreateMenuEvent();

	public abstract void setContentView();

	public abstract void setMode(int mode);

	public abstract void setOrientation(Activity activity);

	public abstract void setOrientationLandscape(Activity activity);

	public abstract void setOrientationPortrait(Activity activity);
}
