/*
 * Shows a full-screen loading overlay, made of an animated image and a linear progress bar, on top
 * of a book screen. Callers drive it through setLoadingMode and setLoadingProgress. The flag
 * isLoadingScreenVisible records whether the overlay should show and is kept even while no views
 * exist, so onAttach and initLoadingViews reapply it once the views are there. onStart starts the
 * image animation through an AnimationSetExecutor and onStop stops and drops it, so the animation
 * runs only while the fragment is started. The overlay background colour comes from the app's
 * UserSettings, which are read in onAttach.
 */
package com.melnerel.books.gui.fragments;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.files.AnimationSetExecutor;

public class LoadingBookFragment extends Fragment {
    private static final String LOG_TAG = LoadingBookFragment.class.getSimpleName();

    /**
     * These view references are set in onCreateView and are null before it runs.
     */
    @Nullable
    private RelativeLayout loadingRoot;
    @Nullable
    private ProgressBar progressBar;
    @Nullable
    private ImageView loadingImage;
    private boolean isLoadingScreenVisible = false;
    /**
     * Last progress value that was logged. -1 means none has been reported yet, so the first real
     * value is always logged.
     */
    private int loadingProgress = -1;
    @Nullable
    private AnimationSetExecutor animationExecutor;
    /**
     * Read from the App in onAttach. While it is null, updateColorTheme does nothing.
     */
    UserSettings userSettings;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_loading_book, container, false);

        loadingImage = (ImageView) fragmentView.findViewById(R.id.imgLoading);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.prgLinearBar);
        loadingRoot = (RelativeLayout) fragmentView.findViewById(R.id.layoutLoadingRoot);

        // Must run after the three lookups above, because initLoadingViews dereferences
        // loadingRoot and progressBar directly.
        initLoadingViews();
        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.v(LOG_TAG, "onAttach: isLoadingScreenVisible = " + isLoadingScreenVisible + "; layoutLoadingRoot = " + loadingRoot);
        // The settings come from the App subclass, and any other application class is rejected
        // with a RuntimeException.
        if (!(context.getApplicationContext() instanceof App)) {
            throw new RuntimeException(context.getApplicationContext().toString() + " must be instance of App");
        }
        userSettings = ((App) context.getApplicationContext()).getUserSettings();
        // onAttach runs before onCreateView, so on the first attach loadingRoot is still null and
        // only the flag matters.
        if (loadingRoot != null) {
            loadingRoot.setVisibility(isLoadingScreenVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started here so that it pairs with the stop in onStop.
        startLoadingAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (animationExecutor != null) {
            animationExecutor.stop();
            // Cleared so that startLoadingAnimation builds a fresh executor on the next onStart.
            animationExecutor = null;
        }
    }

    private void initLoadingViews() {
        Log.d(LOG_TAG, "init: " + isLoadingScreenVisible);
        // Applies any state recorded while no view existed, for example a setLoadingMode(true,
        // false) call made before onCreateView.
        loadingRoot.setVisibility(isLoadingScreenVisible ? View.VISIBLE : View.GONE);
        updateColorTheme();

        // Progress values are read on a 0 to 100 scale, so setLoadingProgress(50) fills half the
        // bar.
        progressBar.setMax(100);
        // INVISIBLE rather than GONE, so the bar keeps its layout space until setLoadingProgress
        // shows it.
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void startLoadingAnimation() {
        // Skips the work while an executor is still running, so repeated starts do not stack
        // animations.
        if (animationExecutor == null || !animationExecutor.isRunning()) {
            Drawable animatedDrawable = loadingImage.getDrawable();
            // Only an Animatable drawable can be driven; a static image leaves animationExecutor
            // null.
            if (animatedDrawable != null && animatedDrawable instanceof Animatable) {
                int totalAnimationDuration = getResources().getInteger(R.integer.duration_total_book_loading_animation_ms);
                animationExecutor = new AnimationSetExecutor((Animatable) animatedDrawable, new Handler(), totalAnimationDuration);
                animationExecutor.start();
            }
        }
    }

    /**
     * If the overlay is hidden, reporting progress first opens it. setLoadingMode resets the bar
     * to 0 and hides it, so the bar is made visible again right after. For example, with the
     * overlay hidden, setLoadingProgress(40) opens the overlay and then shows the bar at 40.
     */
    public void setLoadingProgress(int progress) {
        if (!isLoadingScreenVisible) {
            setLoadingMode(true, true);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }

        // Logs only when the value changes, so repeated identical reports stay quiet.
        if (loadingProgress != progress) {
            Log.v(LOG_TAG, "setLoadingProgress: " + progress);
            loadingProgress = progress;
        }
    }

    /**
     * Shows or hides the overlay. The view work runs only when isLoading differs from the current
     * flag. animate affects only hiding, where it adds a one-second accelerating fade-out; showing
     * is immediate. Every call, even one with no change, hides the progress bar and stores
     * isLoading.
     */
    public void setLoadingMode(boolean isLoading, boolean animate) {
        Log.v(LOG_TAG, "setLoadingMode: " + isLoading +
                "; (current: isLoadingScreenVisible = " + isLoadingScreenVisible + ")" +
                "  layoutLoadingRoot = " + loadingRoot);

        //ensure that there was the change
        if (isLoadingScreenVisible ^ isLoading) {
            if (loadingRoot != null) {
                // A fade still running from an earlier hide is cancelled before the new state is
                // applied.
                Animation currentAnim = loadingRoot.getAnimation();
                if (currentAnim != null) {
                    currentAnim.cancel();
                }
                if (isLoading) {
                    // Each new show starts from an empty bar.
                    progressBar.setProgress(0);
                    loadingRoot.setVisibility(View.VISIBLE);
                    // A clickable overlay consumes touches, so the content underneath does not
                    // receive taps while loading.
                    loadingRoot.setClickable(true);
                } else {
                    if (animate) {
                        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                        fadeOutAnimation.setDuration(1000);
                        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());

                        loadingRoot.startAnimation(fadeOutAnimation);
                    }
                    loadingRoot.setVisibility(View.GONE);
                    loadingRoot.setClickable(false);

                }
            } else {
                Log.w(LOG_TAG, "layoutLoadingRoot == null!");
            }
        }
        if (progressBar != null) {
            // Hidden on every call; setLoadingProgress makes it visible again.
            progressBar.setVisibility(View.INVISIBLE);
        }
        // Stored even when loadingRoot was null, so initLoadingViews applies it later.
        isLoadingScreenVisible = isLoading;
    }


    /**
     * Repaints the overlay background from the current settings. Does nothing until both the
     * settings, from onAttach, and the root view, from onCreateView, exist.
     */
    public void updateColorTheme() {
        //app settings
        if (userSettings != null) {
            if (loadingRoot != null) {
                loadingRoot.setBackgroundColor(userSettings.loadBackgroundColor());
            }
        }
    }
}
