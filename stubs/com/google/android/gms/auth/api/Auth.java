// Stand-in for com.google.android.gms.auth.api.Auth (play-services-auth): Google sign-in without the Play
// services app and without any screen. The sign-in intent carries the first account of type com.google in the
// device's AccountManager; handing that intent back as the RESULT_OK data of the sign-in request (as the picker
// would after a tap) signs that account in. With no such account the sign-in result has no account.
package com.google.android.gms.auth.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
	private static final String EXTRA_EMAIL = "email";

	public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
		@Override
		public Intent getSignInIntent(GoogleApiClient client) {
			Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
			Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
			if (accounts.length > 0) {
				intent.putExtra(EXTRA_EMAIL, accounts[0].name);
			}
			return intent;
		}

		@Override
		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			String email = data != null ? data.getStringExtra(EXTRA_EMAIL) : null;
			return new GoogleSignInResult(email != null ? new GoogleSignInAccount(email) : null);
		}
	};
}
