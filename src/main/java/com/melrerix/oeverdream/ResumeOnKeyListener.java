package com.melrerix.oeverdream;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ResumeOnKeyListener implements DialogInterface.OnKeyListener
{
	final MobileMain			main;
	
	ResumeOnKeyListener(final MobileMain mobileMain)
	{
		main			= mobileMain;
	}
	
	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event)
	{
		// Only Back's key-up acts, once a press, branching the same way as ResumeOnClickListener.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			if(main.mUserStatus == 1116)
				main.mMobileView.setSilence(false);
			else
				main.mMobileView.flashResume();
		}
		
		// Returning false leaves the key unconsumed, so the dialog still handles it.
		return(false);
	}
	
}
