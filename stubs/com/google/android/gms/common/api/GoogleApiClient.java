// Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base). The Play services app it
// binds to can't run here; with nothing to reach, connect() always succeeds and, as the real client does, reports
// it later on the main thread. No connection failure is ever reported.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private volatile boolean connected;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks = callbacks;
	}

	public Context getContext() {
		return context;
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		// Every call posts onConnected again, even when already connected; the real client does
		// nothing when connect() is called while connected.
		new Handler(Looper.getMainLooper()).post(() -> {
			connected = true;
			for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
				callback.onConnected(null);
			}
		});
	}

	/**
	 * Forgets the signed-in account (the stand-in keeps none) and stays connected.
	 */
	public PendingResult<Status> clearDefaultAccountAndReconnect() {
		return new PendingResult<>(new Status());
	}

	public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
		callbacks.remove(callback);
	}

	public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

		public Builder(Context context) {
			this.context = context;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}
}
