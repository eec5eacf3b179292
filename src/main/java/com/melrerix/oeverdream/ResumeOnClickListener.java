/*
 * Dialog click listener that, for any button, unmutes the view when mUserStatus equals 1116 and
 * otherwise calls flashResume.
 */
package com.melrerix.oeverdream;

import android.content.DialogInterface;

final class ResumeOnClickListener implements DialogInterface.OnClickListener
{
	final MobileMain		main;
	
	ResumeOnClickListener(final MobileMain mobileMain)
	{
		main				= mobileMain;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if(main.mUserStatus == 1116)
			main.mMobileView.setSilence(false);
		else
			main.mMobileView.flashResume();  
	}
}
