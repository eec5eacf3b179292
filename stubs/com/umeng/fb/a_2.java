/*
 * Stand-in for the Umeng feedback SDK's notification type, which no registry serves.
 */
package com.umeng.fb;

public enum a_2 {
	NotificationBar
}
