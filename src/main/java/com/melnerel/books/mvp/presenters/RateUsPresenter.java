/*
 * Handles the rate-us screen: it logs the screen, runs a star animation, and turns a star tap into
 * either a feedback mail or a store page. A tapped star's rating is read from its view tag,
 * logged, and compared against a threshold the caller supplies. The star animation executor is
 * held from startStarsAnimation until stopStarsAnimation releases it.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.mvp.views.IRateUsMvpView;
import com.melnerel.books.utils.InterAppUtils;
import com.melnerel.books.utils.StatisticsHelper;
import com.melnerel.books.utils.files.AnimationSetExecutor;

import javax.inject.Inject;

@InjectViewState
public class RateUsPresenter extends MvpPresenter<IRateUsMvpView> {

    @NonNull
    private final InterAppUtils interAppUtils;

    @Inject
    UserSettings userSettings;

    @Inject
    StatisticsHelper statisticsHelper;

    private AnimationSetExecutor starsAnimationExecutor;

    public RateUsPresenter(@NonNull InterAppUtils interAppUtils) {
        this.interAppUtils = interAppUtils;
        App.getAppComponent().inject(this);
    }

    public void init(@NonNull String screenName, boolean ignoreAnalytics) {
        if(!ignoreAnalytics) {
            statisticsHelper.logCurrentScreen(screenName);
        }
    }

    /**
     * Does nothing unless both arguments are non-null and the image's drawable is Animatable. The
     * run length comes from an integer resource.
     */
    public void startStarsAnimation(Context context, ImageView image) {
        if(image != null && context != null) {
            Drawable drawable = image.getDrawable();
            if(drawable instanceof Animatable) {
                int duration = context.getResources()
                        .getInteger(R.integer.duration_rate_us_stars_animation_ms);
                Animatable animDrawable = (Animatable) drawable;
                starsAnimationExecutor = new AnimationSetExecutor(animDrawable,
                        new Handler(), duration);
                starsAnimationExecutor.start();
            }
        }
    }

    public void stopStarsAnimation() {
        if(starsAnimationExecutor != null) {
            starsAnimationExecutor.stop();
            starsAnimationExecutor = null;
        }
    }

    //default
    public void onStarClicked(Context context, @NonNull View v, int threshold,
                              @NonNull String source) {
        onStarClicked(context, v, threshold, source, false);
    }

    public void onStarClicked(Context context, @NonNull View v, int threshold,
                              @NonNull String source, boolean send1StarMailEnabled) {
        int value = parseTagValue(v);
        statisticsHelper.logRateUsStartClicked(value, source);
        // Mail is sent only when the flag is set and the rating is below the threshold. For
        // example, a threshold of 4 sends mail for ratings 1 to 3. A tag that fails to parse gives
        // 0, which also counts as below the threshold.
        if(send1StarMailEnabled && value < threshold) {
            sendFeedbackMail(context);
        } else {
            openPlayStoreToRate(context);
        }
    }

    public void openPlayStoreToRate(Context context) {
        if(context != null) {
            // Both the saved flag and the store launch are skipped when context is null.
            userSettings.saveHasOpenedPlayStoreToRate();
            interAppUtils.openPlayStore(context, context.getPackageName());
        }
    }

    private int parseTagValue(@NonNull View v) {
        // Defaults to 0 when the tag is missing, is not a String, or is not a number.
        int size = 0;
        if(v.getTag() instanceof String) {
            try {
                size = Integer.parseInt((String) v.getTag());
            } catch (NumberFormatException ignored) {
            }
        }
        return size;
    }

    private void sendFeedbackMail(Context context) {
        if(context != null) {
            interAppUtils.openMailApp(context, context.getString(R.string.mail_app_chooser_title),
                    context.getString(R.string.mail_for_feedback),
                    context.getString(R.string.feed_back_mail_subject),
                    null);
        }
    }
}
