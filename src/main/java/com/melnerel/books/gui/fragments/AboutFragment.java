/*
 * Builds the About screen from a layout, fills in the app version and wires two taps that leave
 * the app: one opens a mail chooser for feedback, the other opens the Play Store page of this
 * package. If the hosting activity offers a custom action bar, the screen sets its title and
 * empties its menu.
 */
package com.melnerel.books.gui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnerel.books.R;
import com.melnerel.books.gui.activities.ICustomActionBarHolder;
import com.melnerel.books.gui.views.ICustomActionBar;
import com.melnerel.books.utils.InterAppUtils;
import com.melnerel.books.utils.StatisticsHelper;

public class AboutFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_about, container, false);
        initViews(layout);
        // A non-null bundle means the fragment is being restored, for example after rotation, so
        // the screen is logged only on first creation.
        if(savedInstanceState == null) {
            new StatisticsHelper().logCurrentScreen("О приложении");
        }
        return layout;
    }

    private void initViews(View layout) {
        if(getActivity() instanceof ICustomActionBarHolder) {
            ICustomActionBar actionBar = ((ICustomActionBarHolder) getActivity()).getCustomActionBar();
            actionBar.setTitle(getString(R.string.menu_item_about), 0);
            // Clearing the menu stops action items left by the previous screen from staying
            // visible here.
            actionBar.getMenuView().getMenu().clear();
        }

        // The version text is built by formatting the fixed value 1.20 into the tvAppVersion
        // string resource.
        String appVersion = getString(R.string.tvAppVersion, "1.20");
        TextView tvAppVersion = (TextView) layout.findViewById(R.id.tvAppVersion);

        tvAppVersion.setText(appVersion);

        // Sends a feedback mail with a preset address and subject, passing null for the last
        // argument.
        View.OnClickListener rateUsListener = view -> new InterAppUtils().
                openMailApp(getContext(), getString(R.string.mail_app_chooser_title),
                        getString(R.string.mail_for_feedback), getString(R.string.feed_back_mail_subject), null);

        View.OnClickListener reviewListener = view -> new InterAppUtils().
                openPlayStore(getContext(), getContext().getPackageName());

        // The stars layout opens the mail chooser, while the five-star image below opens the store
        // page.
        layout.findViewById(R.id.layoutRateStars).setOnClickListener(rateUsListener);
        layout.findViewById(R.id.imgRateUsFiveStars).setOnClickListener(reviewListener);
    }
}
