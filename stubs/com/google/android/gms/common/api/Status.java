// Stand-in for com.google.android.gms.common.api.Status (play-services-base): always success.
package com.google.android.gms.common.api;

public final class Status {
	@Override
	public String toString() {
		return "Status{statusCode=SUCCESS}";
	}
}
