/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.mivebex.attendance;

public final class Manifest {
	public static final class permission {
		public static final String attendance = "getui.permission.GetuiService.com.mivebex.attendance";
	}
}
