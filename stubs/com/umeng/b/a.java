/*
 * Stand-in for the Umeng update-check SDK, which no registry serves: it checks nothing.
 */
package com.umeng.b;

import android.content.Context;

public class a {
	public static void a(boolean enabled) {
	}

	public static void a(Context context, long intervalMillis) {
	}
}
