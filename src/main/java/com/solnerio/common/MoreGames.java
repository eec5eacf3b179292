package com.solnerio.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shows the maker's other games by opening the market's search for them, then closes.
 */
public class MoreGames extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pub:" + getString(R.string.ui_publisher))));
		finish();
	}
}
