/*
 * Reuses the parent's dialog setup with the reminder layout. It then picks a header image from a
 * resource array, using the reminder type stored in the arguments as the index.
 */
package com.melnerel.books.gui.fragments;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.melnerel.books.R;
import com.melnerel.books.api.AppMigrationScreensParams;

/**
 * Short reminder about the upcoming app migration; the header image depends on the reminder type.
 */
public class AppMigrationReminderDialogFragment extends AppMigrationDetailsDialogFragment {

    public static AppMigrationReminderDialogFragment newInstance(@NonNull AppMigrationScreensParams params, int reminderTypeId) {
        Bundle bundle = arguments(params);
        bundle.putInt("reminder_type", reminderTypeId);

        AppMigrationReminderDialogFragment dialog = new AppMigrationReminderDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog(R.layout.fragment_app_migration_reminder);

        TypedArray headers = getResources().obtainTypedArray(R.array.images_migrate_popup_header);
        // A type beyond the array falls back to the first header: with 3 images, type 2 shows
        // image 2 but type 5 shows image 0.
        int reminderType = getArguments().getInt("reminder_type");
        ((ImageView) dialog.findViewById(R.id.imgAppMigrationHeader))
                .setImageDrawable(headers.getDrawable(reminderType < headers.length() ? reminderType : 0));
        // Recycled only after the drawable has been taken out; the typed array must not be used
        // after this call.
        headers.recycle();
        return dialog;
    }
}
