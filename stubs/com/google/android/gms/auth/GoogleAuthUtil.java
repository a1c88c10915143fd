// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (play-services-auth-base), which asks the Play services
// app for tokens: that app can't run here, so every account gets one fixed token, which the Drive stand-in server
// (drivestub.DriveStubServer) takes.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		return "stand-in-token";
	}

	/**
	 * Does nothing here; the real call clears the token from the cache.
	 */
	public static void invalidateToken(Context context, String token) {
	}
}
