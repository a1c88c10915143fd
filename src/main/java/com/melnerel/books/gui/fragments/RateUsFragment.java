/*
 * Shows the rate-us screen. It inflates the layout, sets the action bar title and clears its menu,
 * shows the app version text, and routes taps on all five stars to the presenter. The presenter is
 * built through providePresenter with a new InterAppUtils and injected before onCreateView uses
 * it. The star animation starts in onStart and stops in onStop, so it runs only while the fragment
 * is visible.
 */
package com.melnerel.books.gui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.melnerel.books.R;
import com.melnerel.books.gui.activities.ICustomActionBarHolder;
import com.melnerel.books.gui.views.ICustomActionBar;
import com.melnerel.books.mvp.presenters.RateUsPresenter;
import com.melnerel.books.mvp.views.IRateUsMvpView;
import com.melnerel.books.utils.InterAppUtils;

public class RateUsFragment extends MvpAppCompatFragment implements IRateUsMvpView {
    private static final String TAG = "RateUsFragment";

    /**
     * Assigned in onCreateView, which runs before onStart reads it to start the animation.
     */
    ImageView starsImageView;

    @InjectPresenter
    RateUsPresenter presenter;

    @ProvidePresenter
    RateUsPresenter providePresenter() {
        return new RateUsPresenter(new InterAppUtils());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rateUsView = inflater.inflate(R.layout.fragment_rate_us, container, false);
        starsImageView = (ImageView) rateUsView.findViewById(R.id.imgAnimatedStars);
        this.initViews(rateUsView);
        // True when saved state exists, as after a configuration change. It is passed to init
        // along with the screen name.
        boolean viewRecreated = savedInstanceState != null;

        this.presenter.init("Оцените нас", viewRecreated);

        return rateUsView;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.presenter.startStarsAnimation(this.getContext(), starsImageView);
    }

    @Override
    public void onStop() {
        // The animation is stopped before the superclass handles onStop.
        this.presenter.stopStarsAnimation();
        super.onStop();
    }


    private void initViews(@NonNull View rateUsView) {
        // Only hosts that implement the holder interface get the new title. Any other activity is
        // skipped.
        if (getActivity() instanceof ICustomActionBarHolder) {
            ICustomActionBar customActionBar = ((ICustomActionBarHolder) getActivity()).getCustomActionBar();
            if (customActionBar != null) {
                customActionBar.setTitle(getString(R.string.menu_item_rate_us), 0);
                customActionBar.getMenuView().getMenu().clear();
            }
        }

        // The version comes from a literal formatted into the string resource, not from package
        // information.
        String appVersionName = getString(R.string.tvAppVersion, "1.28");
        ((TextView) rateUsView.findViewById(R.id.tvAppVersion)).setText(appVersionName);

        // Each star's rating is its tag; 5 is the threshold, so stars 1-4 send a feedback mail and
        // star 5 opens the store.
        View.OnClickListener starClickListener = starView -> {
            presenter.onStarClicked(this.getContext(), starView, 5, "Экран \"Оценить\"", true);
        };

        // All five stars share one listener. The presenter receives the tapped view and tells the
        // stars apart from it.
        rateUsView.findViewById(R.id.imgRateUsStar1).setOnClickListener(starClickListener);
        rateUsView.findViewById(R.id.imgRateUsStar2).setOnClickListener(starClickListener);
        rateUsView.findViewById(R.id.imgRateUsStar3).setOnClickListener(starClickListener);
        rateUsView.findViewById(R.id.imgRateUsStar4).setOnClickListener(starClickListener);
        rateUsView.findViewById(R.id.imgRateUsStar5).setOnClickListener(starClickListener);
    }
}
