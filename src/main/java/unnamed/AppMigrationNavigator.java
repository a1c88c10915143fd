package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.gui.activities.AppMigrationBannerActivity;
import com.melnerel.books.gui.fragments.AppMigrationDetailsDialogFragment;
import com.melnerel.books.gui.fragments.AppMigrationReminderDialogFragment;

/**
 * Helper class incapsulates logic for displaying migration dialogs and banner
 */
public class AppMigrationNavigator {
    /**
     * The activity must be a FragmentActivity, since the dialogs use its support fragment manager.
     */
    private final FragmentManager fragmentManager;
    private final Activity activity;

    /**
     * Constructor of navigator for migration screens
     *
     * @param activity in context of which method run
     */
    public AppMigrationNavigator(@NonNull FragmentActivity activity) {
        this.fragmentManager = activity.getSupportFragmentManager();
        this.activity = activity;
    }

    /**
     * Show dialog with reminder about upcoming application migration
     *
     * @param appParams parameters of application migration campaign
     * @param reminderTypeId type of the reminder
     */
    public void showReminderDialog(@NonNull AppMigrationScreensParams appParams, int reminderTypeId) {
        // The class name serves as the tag, so a reminder already on screen or restored after
        // recreation is not shown twice.
        if (isFragmentAbsent(AppMigrationReminderDialogFragment.class.getName())) {
            AppMigrationReminderDialogFragment dialogFragment =
                    AppMigrationReminderDialogFragment.newInstance(appParams, reminderTypeId);
            dialogFragment.show(fragmentManager, AppMigrationReminderDialogFragment.class.getName());
        }
    }

    /**
     * Show details dialog about application migration
     *
     * @param appParams parameters of application migration campaign
     */
    public void showDetailsDialog(@NonNull AppMigrationScreensParams appParams) {
        // Same guard as the reminder dialog, so repeated calls do not stack copies of the details
        // dialog.
        if (isFragmentAbsent(AppMigrationDetailsDialogFragment.class.getName())) {
            AppMigrationDetailsDialogFragment dialogFragment =
                    AppMigrationDetailsDialogFragment.newInstance(appParams);
            dialogFragment.show(fragmentManager, AppMigrationDetailsDialogFragment.class.getName());
        }
    }

    /**
     * Open activity with banner-like screen about upcoming application migration
     *
     * @param appParams parameters of application migration campaign
     */
    public void openBannerActivity(@NonNull AppMigrationScreensParams appParams) {
        Intent intent = AppMigrationBannerActivity.getActivityIntent(activity.getApplicationContext(), appParams);
        // CLEAR_TOP plus NEW_TASK, with finish below, leaves the banner in place of the current
        // screen rather than on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Check if fragment with given tag is absent in fragment manager
     *
     * @param tag fragment tag name to check
     */
    private boolean isFragmentAbsent(@NonNull String tag) {
        return fragmentManager.findFragmentByTag(tag) == null;
    }
}
