/*
 * Shows the migration banner: an optional image, a localized text and a button that sends the user
 * to the new app's store page. All of it comes from the params carried in the starting intent.
 */
package com.melnerel.books.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerel.books.R;
import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.mvp.presenters.AppMigrationScreensUIHelper;
import com.melnerel.books.utils.TextUtils;
import com.squareup.picasso.Picasso;

/**
 * Full-screen banner shown in place of the splash while the migration banner is on: it only offers the new app.
 */
public class AppMigrationBannerActivity extends AppCompatActivity
{
    private final AppMigrationScreensUIHelper uiHelper = new AppMigrationScreensUIHelper();

    /**
     * Params travel as a Serializable extra under the key that onCreate reads back, so both keys
     * must stay the same.
     */
    @NonNull
    public static Intent getActivityIntent(@NonNull Context context, @NonNull AppMigrationScreensParams params) {
        Intent intent = new Intent(context, AppMigrationBannerActivity.class);
        intent.putExtra("app_migration_params", params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_migration_banner);
        // Requires the activity to be started from getActivityIntent, which puts this extra.
        final AppMigrationScreensParams params = (AppMigrationScreensParams) getIntent().getSerializableExtra("app_migration_params");

        // Picasso loads the image asynchronously, and only when a URL is given; otherwise the
        // image view keeps what the layout sets.
        if (!TextUtils.isEmpty(params.imageUrl))
            Picasso.with(this).load(params.imageUrl).into((ImageView) findViewById(R.id.imgAppMigrationBanner));
        ((TextView) findViewById(R.id.tvAppMigrationText)).setText(uiHelper.getLocalizedText(this, params));
        // Opening the store is left to the shared UI helper, which gets this activity and the same
        // params.
        findViewById(R.id.btnAppMigrationGetNewApp).setOnClickListener(v -> uiHelper.openPlayStoreWithNewApp(this, params));
    }
}
