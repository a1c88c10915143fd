// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth): the stand-in
// sign-in always gives the account's email, so the options hold nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

	public static final class Builder {
		public Builder requestEmail() {
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}
}
