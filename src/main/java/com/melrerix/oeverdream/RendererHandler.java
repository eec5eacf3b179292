/*
 * On any message, runs the view's OnIdle; ViewRenderer posts one empty message after each frame.
 */
package com.melrerix.oeverdream;

import android.os.Handler;
import android.os.Message;

final class RendererHandler extends Handler
{
	final ViewRenderer			renderer;
	
	RendererHandler(final ViewRenderer renderer)
	{
		this.renderer			= renderer;
	}
	
	@Override
	public void handleMessage(final Message msg)
	{
		renderer.mMobileView.OnIdle();
	}
}
