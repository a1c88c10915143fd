/*
 * Positions and scales a book cover image to fill a parent area, and tells the view when to show a
 * loading indicator. setInitialParams records the cover's drawable, its URL and its starting
 * bounds. initView then does one of three things: lays the cover out already scaled, starts a
 * scale animation from the starting bounds, or stretches the cover when the parent size is
 * unknown. Scaling takes the larger of the width and height ratios, so the cover fills the parent
 * in both directions and may overflow one of them. computePivot reads the stored bounds rather
 * than its arguments, so those bounds must match the sizes passed to computeScale.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.mvp.views.IOpeningBookScreenMVPView;

import javax.inject.Inject;

@InjectViewState
public class OpeningBookScreenPresenter extends MvpPresenter<IOpeningBookScreenMVPView> {

    @Inject
    Context context;

    @Inject
    UserSettings userSettings;


    private static final String TAG = "OpeningBookScreenPresenter";

    @Nullable
    private Drawable coverImage;

    @Nullable
    private String coverImageUrl;

    /**
     * Once set it stays true, so only the first showLoading call uses a delay; every later call
     * shows the indicator at once.
     */
    private boolean loadingIndicatorShown = false;

    private int coverX;
    private int coverY;
    private int coverWidth;
    private int coverHeight;

    /**
     * Holds a pivot as fractions of the cover's width and height, measured from its top-left
     * corner, so 0.5, 0.5 is the centre.
     */
    static class PivotPoint {
        float x;
        float y;

        PivotPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PivotPoint pointF = (PivotPoint) o;

            if (Float.compare(pointF.x, x) != 0) return false;
            return Float.compare(pointF.y, y) == 0;

        }

        @Override
        public int hashCode() {
            // Both +0.0f and -0.0f fail the != test and hash to 0. equals tells them apart, but
            // equal objects still share a hash.
            int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
            result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
            return result;
        }

        @Override
        public String toString() {
            return "PointF{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
        }
    }

    public OpeningBookScreenPresenter() {
        // Fills context and userSettings through the app-wide component; both fields are null
        // until this line runs.
        App.getAppComponent().inject(this);
    }

    /**
     * this is an initial info for view
     * we need it to know all needed info for displaying of a cover
     * @param coverImage - drawable cover image
     * @param coverImageUrl - url for cover image
     * @param coverX - initial cover x position
     * @param coverY - initial cover y position
     * @param width - initial cover width
     * @param height - initial cover height
     */
    public void setInitialParams(@Nullable Drawable coverImage, @Nullable String coverImageUrl,
                                 int coverX, int coverY, int width, int height) {
        this.coverImage = coverImage;
        this.coverImageUrl = coverImageUrl;
        this.coverX = coverX;
        this.coverY = coverY;
        this.coverWidth = width;
        this.coverHeight = height;
    }

    /**
     * With a positive parent size, the cover is placed already scaled when animate is true or when
     * no starting size is stored. When animate is false and a starting size exists, the view
     * starts at the starting bounds, a 500 ms scale animation runs, and the loading delay grows by
     * 500. With a zero or negative parent size, the cover is just stretched.
     */
    public void initView(boolean animate, int parentWidth, int parentHeight) {
        boolean showLoading = false;
        if(parentWidth > 0 && parentHeight > 0) {
            if(animate) {
                initCover(parentWidth, parentHeight);
            } else {
                if(coverWidth == 0 || coverHeight == 0) {
                    initCover(parentWidth, parentHeight);
                } else {
                    showLoading = true;
                    getViewState().initViews(coverImage, coverImageUrl, coverX, coverY, coverWidth, coverHeight, userSettings.loadBackgroundColor());
                    startCoverScaleAnimation(parentWidth, parentHeight, coverWidth, coverHeight, 500);
                }
            }
        } else {
            getViewState().setStretchedCoverImage(coverImage, coverImageUrl, userSettings.loadBackgroundColor());
        }
        showLoading(showLoading);
    }

    private void measureCover(int parentWidth, int parentHeight) {
        // Falls back to fixed dimension resources and centres the cover. For example, a 1000x2000
        // parent with a 250x400 cover gives x = 500-125 = 375 and y = 1000-200 = 800.
        coverWidth = context.getResources().getDimensionPixelSize(R.dimen.width_opening_book_cover_image);
        coverHeight = context.getResources().getDimensionPixelSize(R.dimen.height_opening_book_cover_image);
        coverX = parentWidth/2 - coverWidth/2;
        coverY= parentHeight/2 - coverHeight/2;
    }

    private void showLoading(boolean shouldDelay) {
        if(!loadingIndicatorShown) {
            loadingIndicatorShown = true;
            // The base delay is 1500 ms, or 2000 ms when the scale animation also runs.
            int delay = 1500;
            if(shouldDelay) {
                delay += 500;
            }
            getViewState().showLoadingIndicator(delay);
        } else {
            getViewState().showLoadingIndicator(0);
        }
    }


    void startCoverScaleAnimation(int parentWidth, int parentHeight,
                                  int coverWidth, int coverHeight, int duration) {
        float scale = computeScale(parentWidth, parentHeight, coverWidth, coverHeight);
        if(scale > 0) {
            PivotPoint pivot = computePivot(scale, parentWidth, parentHeight);
            getViewState().startCoverImageScaleAnimation(scale, pivot.x, pivot.y, duration);
        }
    }


    void initCover(int parentWidth, int parentHeight) {
        if(coverWidth == 0 || coverHeight == 0) {
            measureCover(parentWidth, parentHeight);
        }
        float scale = computeScale(parentWidth, parentHeight, coverWidth, coverHeight);
        // Example: a 1000x2000 parent and a 250x400 cover give scales of 4 and 5, and the larger
        // one, 5, is used. That makes w = 1250 and h = 2000, so x = (1000-1250)/2 = -125 and y =
        // 0. The overflow is split evenly off both sides.
        int w = (int) (coverWidth * scale);
        int h = (int) (coverHeight * scale);
        int x = (parentWidth - w)/2;
        int y = (parentHeight - h)/2;
        getViewState().initViews(coverImage, coverImageUrl, x, y, w, h, userSettings.loadBackgroundColor());
    }

    /**
     * Returns 1.0 when any size is zero or negative, so callers get no scaling instead of a
     * division by zero or a negative scale.
     */
    float computeScale(int parentWidth, int parentHeight,
                       int coverWidth, int coverHeight) {
        if(coverWidth > 0 && coverHeight > 0 && parentWidth > 0 && parentHeight > 0) {
            float targetXScale = parentWidth * 1.0f/ coverWidth;
            float targetYScale = parentHeight * 1.0f/ coverHeight;
            return Math.max(targetXScale, targetYScale);
        } else {
            return 1.0f;
        }
    }

    @NonNull
    PivotPoint computePivot(float scale, int parentWidth, int parentHeight) {
        PivotPoint pivotPoint = new PivotPoint(0.5f,0.5f);
        // A scale of exactly 1 would divide by zero below, so in that case the pivot stays at the
        // centre.
        if(scale != 1.0f && coverWidth > 0 && coverHeight > 0) {
            // Finds the point p that stays fixed while scaling, from coverX = p + (coverX -
            // p)·scale solved for the target x. With coverX 100, coverY 200, a 250x400 cover, a
            // 1000x2000 parent and scale 5, this gives x = -125 and y = 0. Then fx = 625/4 =
            // 156.25 and fy = 1000/4 = 250, which become the fractions 0.225 and 0.125.
            int x = (int) ((parentWidth - coverWidth * scale)/2.0f);
            int y = (int) ((parentHeight - coverHeight * scale)/2.0f);
            float fx = (this.coverX * scale - x) / (scale - 1);
            float fy = (this.coverY * scale - y) / (scale - 1);
            fx = (fx - this.coverX)/coverWidth;
            fy = (fy - this.coverY)/coverHeight;
            pivotPoint.x = fx;
            pivotPoint.y = fy;
        }
        return pivotPoint;
    }
}
