package com.melnerel.books.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.melnerel.books.utils.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.AppMigrationApi;

/**
 * Fetches migration parameters over HTTP with Retrofit. On the first request it builds a client
 * with a Gson converter and 60-second read and connect timeouts, then caches the generated API.
 * Each call runs synchronously on the caller's thread. A non-2xx response yields null, while
 * network failures surface as an `IOException` from `execute()`.
 */
public class ServerApiImpl implements ServerApi {

	/**
	 * Cached after the first request; later requests reuse it and never re-read the base URL
	 * property.
	 */
	private AppMigrationApi api;

	@NonNull
	private AppMigrationApi createApi(@NonNull String url) {
		Retrofit.Builder builder = new retrofit2.Retrofit.Builder()
				.addConverterFactory(GsonConverterFactory.create())
				.baseUrl(url);

		OkHttpClient.Builder okHttpClientBuilder = new okhttp3.OkHttpClient.Builder()
				.readTimeout(60, TimeUnit.SECONDS)
				.connectTimeout(60, TimeUnit.SECONDS);

		Log.isEnabled();

		Retrofit retrofit = builder.
				client(okHttpClientBuilder.build())
				.build();
		return retrofit.create(AppMigrationApi.class);
	}

	@Nullable
	@Override
	@WorkerThread
	public AppMigrationScreensParams getAppMigrationScreensParams() throws IOException {
		// Base URL ends with a slash, which Retrofit requires for relative endpoint paths. The
		// system property, read at the first request, points it at another server (e.g. the
		// stand-in MigrationParamsServer).
		if (api == null)
			api = createApi(System.getProperty("books.migration.server", "https://api.library.example/"));
		Call<AppMigrationScreensParams> call = api.getAppMigrationScreensParams();
		// `execute()` blocks until the response arrives or a timeout throws `IOException`; a
		// `Call` can be executed only once, so a new one is made per request.
		final Response<AppMigrationScreensParams> appMigrationScreensParams = call.execute();
		// `isSuccessful()` covers codes 200–299; even then `body()` can be null, which callers
		// already treat as no parameters.
		return appMigrationScreensParams.isSuccessful()
				? appMigrationScreensParams.body()
				: null;
	}
}
