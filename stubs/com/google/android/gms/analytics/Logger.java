// Stand-in for com.google.android.gms.analytics.Logger (play-services-analytics, not served).
package com.google.android.gms.analytics;

public class Logger {
	/**
	 * Ignored here; the real logger takes the level.
	 */
	public void setLogLevel(int level) {
	}
}
