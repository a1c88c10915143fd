package com.melnerel.books.gui.fragments;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerel.books.R;
import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.mvp.presenters.AppMigrationScreensUIHelper;

/**
 * Short reminder about the upcoming app migration; the header image depends on the reminder type.
 */
public class AppMigrationReminderDialogFragment extends DialogFragment {

    public static AppMigrationReminderDialogFragment newInstance(@NonNull AppMigrationScreensParams params, int reminderTypeId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("app_migration_params", params);
        bundle.putInt("reminder_type", reminderTypeId);

        AppMigrationReminderDialogFragment dialog = new AppMigrationReminderDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AppMigrationScreensParams params = (AppMigrationScreensParams) getArguments().getSerializable("app_migration_params");
        final AppMigrationScreensUIHelper uiHelper = new AppMigrationScreensUIHelper();
        Dialog dialog = new Dialog(getContext(), R.style.DialogFragmentThemeFloat);
        dialog.setContentView(R.layout.fragment_app_migration_reminder);

        TypedArray headers = getResources().obtainTypedArray(R.array.images_migrate_popup_header);
        int reminderType = getArguments().getInt("reminder_type");
        ((ImageView) dialog.findViewById(R.id.imgAppMigrationHeader))
                .setImageDrawable(headers.getDrawable(reminderType < headers.length() ? reminderType : 0));
        headers.recycle();

        ((TextView) dialog.findViewById(R.id.tvAppMigrationText)).setText(uiHelper.getLocalizedText(getContext(), params));
        dialog.findViewById(R.id.btnAppMigrationGetNewApp).setOnClickListener(v -> {
            uiHelper.openPlayStoreWithNewApp(getActivity(), params);
            dismissAllowingStateLoss();
        });
        dialog.findViewById(R.id.btnAppMigrationClose).setOnClickListener(v -> dismissAllowingStateLoss());
        return dialog;
    }
}
