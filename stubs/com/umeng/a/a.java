/*
 * Stand-in for the Umeng analytics and online-config SDK, which no registry serves.
 * Analytics calls do nothing. The online-config lookup answers from this machine instead of
 * the config server: the Java system property named as the key, or "" when it is unset.
 */
package com.umeng.a;

import android.content.Context;

public class a {
	public static void a(boolean enabled) {
	}

	public static void a(long sessionMillis) {
	}

	public static void b(boolean enabled) {
	}

	public static void c(Context context) {
	}

	public static void f(Context context) {
	}

	public static void a(Context context) {
	}

	public static void b(Context context) {
	}

	public static String a(Context context, String key) {
		return System.getProperty(key, "");
	}
}
