package unnamed;

import com.melnerel.books.api.AppMigrationScreensParams;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Retrofit description of the server that tells which migration screens to show.
 */
public interface AppMigrationApi {
	/**
	 * Relative path, resolved against the base URL of the Retrofit instance that creates this
	 * service.
	 */
	@GET("app_migration_screens_params")
	Call<AppMigrationScreensParams> getAppMigrationScreensParams();
}
