package com.solnerio.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

/**
 * Shows the downloaded ad image over the whole screen of HomeAdActivity, closes it after the
 * ad's duration, and handles touches on the exit and ok buttons drawn in the image.
 */
public class AdView extends View {
	Bitmap bitmap;
	private final HomeAdActivity activity;
	private final Runnable closer = new Runnable() {
		public void run() {
			activity.finish();
		}
	};

	public AdView(Context context, HomeAdActivity activity) {
		super(context);
		this.activity = activity;
		// null when there is no ad file yet
		File file = new File(activity.adDirectory, activity.adFileName);
		bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}

	public void startShow() {
		invalidate();
		postDelayed(closer, activity.durationMillis);
	}

	/**
	 * Button bounds are {left, top, right, bottom} in the image's pixels, so the touch is
	 * scaled from the view to the image.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN || bitmap == null) {
			return true;
		}
		int x = (int) (event.getX() * bitmap.getWidth() / getWidth());
		int y = (int) (event.getY() * bitmap.getHeight() / getHeight());
		if (inside(activity.exitButtonBounds, x, y)) {
			activity.finish();
		} else if (inside(activity.okButtonBounds, x, y)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.clickUrl)));
			activity.finish();
		}
		return true;
	}

	private static boolean inside(int[] bounds, int x, int y) {
		return x >= bounds[0] && y >= bounds[1] && x <= bounds[2] && y <= bounds[3];
	}

	public void release() {
		removeCallbacks(closer);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
