/*
 * Builds a floating dialog from AppMigrationScreensParams kept in the fragment arguments.
 * newInstance and arguments store the params under one key, and createDialog reads them back, sets
 * the localized text and wires two buttons. The reminder subclass reuses both helpers with its own
 * layout. The get-new-app button opens the store page and then dismisses; the close button only
 * dismisses.
 */
package com.melnerel.books.gui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.melnerel.books.R;
import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.mvp.presenters.AppMigrationScreensUIHelper;

/**
 * Detailed dialog about the app migration, shown instead of the short reminder after several shows.
 */
public class AppMigrationDetailsDialogFragment extends DialogFragment {

    public static AppMigrationDetailsDialogFragment newInstance(@NonNull AppMigrationScreensParams params) {
        AppMigrationDetailsDialogFragment dialog = new AppMigrationDetailsDialogFragment();
        dialog.setArguments(arguments(params));
        return dialog;
    }

    @NonNull
    static Bundle arguments(@NonNull AppMigrationScreensParams params) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("app_migration_params", params);
        return bundle;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.fragment_app_migration_details);
    }

    /**
     * A dialog of the layout given, with the migration text and the buttons to get the new app or
     * to close it.
     */
    @NonNull
    Dialog createDialog(@LayoutRes int layout) {
        // Reading the params from the arguments, not from a field, lets the dialog be rebuilt
        // after the fragment is recreated.
        final AppMigrationScreensParams params = (AppMigrationScreensParams) getArguments().getSerializable("app_migration_params");
        final AppMigrationScreensUIHelper uiHelper = new AppMigrationScreensUIHelper();
        Dialog dialog = new Dialog(getContext(), R.style.DialogFragmentThemeFloat);
        dialog.setContentView(layout);

        ((TextView) dialog.findViewById(R.id.tvAppMigrationText)).setText(uiHelper.getLocalizedText(getContext(), params));
        dialog.findViewById(R.id.btnAppMigrationGetNewApp).setOnClickListener(v -> {
            uiHelper.openPlayStoreWithNewApp(getActivity(), params);
            // Dismissing with state loss allowed keeps the button working even after the host's
            // state has been saved.
            dismissAllowingStateLoss();
        });
        dialog.findViewById(R.id.btnAppMigrationClose).setOnClickListener(v -> dismissAllowingStateLoss());
        return dialog;
    }
}
