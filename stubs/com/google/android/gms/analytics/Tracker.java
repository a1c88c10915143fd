// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics, not served):
// hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}
}
