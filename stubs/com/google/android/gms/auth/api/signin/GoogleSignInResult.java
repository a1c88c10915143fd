// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (play-services-auth).
package com.google.android.gms.auth.api.signin;

/**
 * Holds no Status, unlike the library class, whose getStatus and isSuccess are absent here.
 */
public class GoogleSignInResult {
	private final GoogleSignInAccount account;

	public GoogleSignInResult(GoogleSignInAccount account) {
		this.account = account;
	}

	public GoogleSignInAccount getSignInAccount() {
		return account;
	}
}
