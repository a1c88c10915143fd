// Stand-in for com.google.android.gms.common.api.Api (play-services-base): only names an API for GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api<O> {
}
