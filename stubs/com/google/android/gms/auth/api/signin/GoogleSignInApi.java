// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (play-services-auth); see Auth.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Has only these two methods; the library interface also has silentSignIn, signOut and
 * revokeAccess.
 */
public interface GoogleSignInApi {
	Intent getSignInIntent(GoogleApiClient client);

	GoogleSignInResult getSignInResultFromIntent(Intent data);
}
