/*
 * Stand-in for the Umeng feedback SDK, which no registry serves: it sends nothing and only
 * logs that feedback was asked for.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class b_2 {
	public static void a(Context context, a_2 type) {
	}

	public static void b() {
	}

	public static void a(Context context) {
		Log.i("UmengFeedback", "feedback asked for by " + context.getPackageName());
	}
}
