/*
 * Plays the book-opening transition. A cover image is placed at the tapped preview's position and
 * size, then scaled up while a background fades in, with an optional loading animation shown on
 * top. newInstance packs the book and the start rectangle into the arguments, and onCreate hands
 * them to the injected presenter. The presenter then calls back through the view interface
 * (initViews, setStretchedCoverImage, startCoverImageScaleAnimation, showLoadingIndicator) to lay
 * out and animate the views. Screen size is measured in onAttach and replaced by the container
 * size in onCreateView when available. Animations are cancelled on detach, and the loading
 * animation runs only between onStart and onStop.
 */
package com.melnerel.books.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnerel.books.R;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.mvp.presenters.OpeningBookScreenPresenter;
import com.melnerel.books.mvp.views.IOpeningBookScreenMVPView;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.ViewUtils;
import com.melnerel.books.utils.files.AnimationSetExecutor;

import java.io.Serializable;

/**
 * Фрагмент, встающий во время анимации раскрытия книги из превью
 */
public class OpeningBookFragment extends MvpAppCompatFragment implements IOpeningBookScreenMVPView {
    private static final String LOG_TAG = OpeningBookFragment.class.getSimpleName();
    public static final String
            ARG_SERIALIZABLE_BOOK = "book",
            ARG_INT_OFFSET_LEFT = "offset_left",
            ARG_INT_OFFSET_TOP = "offset_top",
            ARG_INT_WIDTH = "width",
            ARG_INT_HEIGHT = "height";

    @NonNull
    public static OpeningBookFragment newInstance(@NonNull BookInfo bookInfo, int startLocationOffsetLeft, int startLocationOffsetTop, int startLocationWidth, int startLocationHeight) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SERIALIZABLE_BOOK, bookInfo);
        // The ints are stored as boxed Integers through putSerializable; getInt in onCreate still
        // reads them back as ints.
        args.putSerializable(ARG_INT_OFFSET_LEFT, startLocationOffsetLeft);
        args.putSerializable(ARG_INT_OFFSET_TOP, startLocationOffsetTop);
        args.putSerializable(ARG_INT_WIDTH, startLocationWidth);
        args.putSerializable(ARG_INT_HEIGHT, startLocationHeight);

        OpeningBookFragment fragment = new OpeningBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set through OpeningBookFragment$$PresentersBinder's bind; onCreate reads it only after
     * super.onCreate.
     */
    @InjectPresenter
    OpeningBookScreenPresenter presenter;

    private ScaleAnimation coverScaleAnimation;
    private AlphaAnimation backgroundAlphaAnimation;
    private ImageView coverImage;
    private View background;
    private ImageView loadingImage;
    /**
     * Set by setBookCoverDrawable or applyCoverImage. It becomes null when the bitmap behind it is
     * missing or recycled.
     */
    private Drawable bookCoverDrawable;
    @Nullable
    private AnimationSetExecutor animationExecutor;

    /**
     * Both start at 0 and are overwritten by measureScreenSize and initView when a measurement is
     * available.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Remembers that loading was requested. initView shows it again on view recreation, and
     * onStart restarts its animation.
     */
    private boolean loadingShown = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            Serializable serializableBook = args.getSerializable(ARG_SERIALIZABLE_BOOK);
            // A missing book leaves uriString null.
            BookInfo bookInfo = serializableBook != null ? ((BookInfo) serializableBook) : null;
            String uriString = bookInfo != null ? bookInfo.getCoverPageImagePath() : null;

            // Keys that are absent read as 0.
            int offsetLeft = args.getInt(ARG_INT_OFFSET_LEFT);
            int offsetTop = args.getInt(ARG_INT_OFFSET_TOP);
            int width = args.getInt(ARG_INT_WIDTH);
            int height = args.getInt(ARG_INT_HEIGHT);
            // bookCoverDrawable here is whatever setBookCoverDrawable stored before onCreate;
            // otherwise it is null.
            presenter.setInitialParams(bookCoverDrawable, uriString, offsetLeft, offsetTop, width, height);
            getMvpDelegate().onAttach();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_opening_book, container, false);
        coverImage = (ImageView) v.findViewById(R.id.imgBookCoverAnimated);
        loadingImage = (ImageView) v.findViewById(R.id.imgLoading);
        background = v.findViewById(R.id.vBackground);
        // Needs the three views found above, and needs the container so it can measure it.
        initView(container, savedInstanceState);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This measurement is replaced in initView if the container has already been laid out.
        measureScreenSize(context);
    }

    @Override
    public void onDetach() {
        if (coverScaleAnimation != null) {
            coverScaleAnimation.cancel();
            coverScaleAnimation = null;
        }
        if (backgroundAlphaAnimation != null) {
            backgroundAlphaAnimation.cancel();
            backgroundAlphaAnimation = null;
        }
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Brings the loading animation back after an earlier onStop stopped it, but only if
        // loading had been shown.
        if (loadingShown) {
            startLoadingAnimation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (animationExecutor != null) {
            animationExecutor.stop();
            animationExecutor = null;
        }
    }

    private void initView(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null saved state means the view is being recreated, and the presenter is told so.
        boolean viewRecreated = savedInstanceState != null;

        // An unlaid container reports 0 by 0, so only a measured container replaces the onAttach
        // values.
        if (container != null && container.getWidth() > 0 && container.getHeight() > 0) {
            screenWidth = container.getWidth();
            screenHeight = container.getHeight();
        }

        presenter.initView(viewRecreated, screenWidth, screenHeight);
        // The loading image starts hidden and is shown again at once if loading had already been
        // requested.
        loadingImage.setVisibility(View.GONE);
        if (loadingShown) {
            showLoading();
        }
    }

    private void measureScreenSize(@NonNull Context context) {
        if (context instanceof Activity) {
            Rect screenRectExcludingDecorations = ViewUtils.calculateScreenSizeExcludingDecorations((Activity) context);
            if (screenRectExcludingDecorations != null) {
                // Setting top to 0 makes the height count from the screen's top edge. For example,
                // a rect of 0,60,1080,1920 gives a height of 1920 instead of 1860.
                screenRectExcludingDecorations.top = 0;

                screenWidth = screenRectExcludingDecorations.width();
                screenHeight = screenRectExcludingDecorations.height();
            }
        }
    }

    /**
     * Picks the cover source in this order: a usable drawable, then the uri loaded with Glide
     * (with the default cover as placeholder and on error), then the bundled default cover. A
     * BitmapDrawable with a null or recycled bitmap is dropped, since drawing a recycled bitmap
     * throws.
     */
    private void applyCoverImage(@Nullable Drawable drawable, @Nullable String uriString, @ColorInt int backgroundColor) {
        bookCoverDrawable = drawable;
        if (background != null) {
            background.setBackgroundColor(backgroundColor);
        }
        if (bookCoverDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) bookCoverDrawable).getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                bookCoverDrawable = null;
                Log.e(LOG_TAG, "Bitmap is recycled!");
            }
        }
        if (coverImage != null) {
            coverImage.setVisibility(View.VISIBLE);
            if (bookCoverDrawable != null) {
                coverImage.setImageDrawable(bookCoverDrawable);
            } else if (uriString != null) {
                RequestOptions requestOptions = new RequestOptions().fitCenter().placeholder(R.drawable.cover_page_default).error(R.drawable.cover_page_default);
                Glide.with(coverImage).load(uriString).apply(requestOptions).into(coverImage);
            } else {
                coverImage.setImageResource(R.drawable.cover_page_default);
            }
        }
    }

    /**
     * Reaches the presenter only if it is called before onCreate, which reads this field.
     */
    public void setBookCoverDrawable(@Nullable Drawable bookCoverDrawable) {
        this.bookCoverDrawable = bookCoverDrawable;
    }


    @Override
    public void setStretchedCoverImage(@Nullable Drawable drawable, @Nullable String uriString, @ColorInt int backgroundColor) {
        if (coverImage != null) {
            // The cast requires the cover's parent to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;

            coverImage.setLayoutParams(params);
            applyCoverImage(drawable, uriString, backgroundColor);
        } else {
            Log.e(LOG_TAG, "imgBookCoverAnimated == null");
        }
    }

    @Override
    public void initViews(@Nullable Drawable drawable, @Nullable String uriString, int leftMargin, int topMargin, int width, int height, @ColorInt int backgroundColor) {
        if (coverImage != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
            // Places the cover on the preview's on-screen rectangle, expressed as margins within
            // the FrameLayout parent.
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            params.width = width;
            params.height = height;

            coverImage.setLayoutParams(params);
            Log.v(LOG_TAG, "img = " + drawable + "; uri = " + uriString +
                    "; l= " + params.leftMargin + "; t= " + params.topMargin + "; w= " + params.width + "; h= " + params.height);
            applyCoverImage(drawable, uriString, backgroundColor);
        } else {
            Log.e(LOG_TAG, "initViews: imgBookCoverAnimated == null");
        }
    }


    @Override
    public void showLoadingIndicator(int progressBarStartDelayMs) {
        // A positive delay posts showLoading on the current thread's looper; 0 or a negative delay
        // shows it at once.
        if (progressBarStartDelayMs > 0) {
            new Handler().postDelayed(this::showLoading, progressBarStartDelayMs);
        } else {
            showLoading();
        }
    }

    private void showLoading() {
        loadingShown = true;
        if (loadingImage != null) {
            // Without a context, for example when a delayed post fires after detach, the image
            // stays hidden. loadingShown is still set, so the next view creation shows it.
            if (getContext() != null) {
                loadingImage.setVisibility(View.VISIBLE);
                startLoadingAnimation();
            }
        }
    }

    private void startLoadingAnimation(){
        if (animationExecutor == null || !animationExecutor.isRunning()) {
            Drawable animatedDrawable = loadingImage.getDrawable();
            if (animatedDrawable != null && animatedDrawable instanceof Animatable) {
                int totalAnimationDuration = getResources().getInteger(R.integer.duration_total_book_loading_animation_ms);
                animationExecutor = new AnimationSetExecutor((Animatable) animatedDrawable, new Handler(), totalAnimationDuration);
                animationExecutor.start();
            }
        }
    }

    @Override
    public void startCoverImageScaleAnimation(float relScale, float relPivotX, float relPivotY, int duration) {
        if (coverImage != null) {
            // The background fades from transparent to opaque over the same duration as the cover
            // scale.
            backgroundAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            background.setAnimation(backgroundAlphaAnimation);
            backgroundAlphaAnimation.setDuration(duration);
            // Filling before and after holds the start values until the animation runs and keeps
            // the end values once it finishes.
            backgroundAlphaAnimation.setFillBefore(true);
            backgroundAlphaAnimation.setFillAfter(true);
            backgroundAlphaAnimation.start();

            // Scales from 1 to relScale around a pivot given as a fraction of the cover's own
            // size. For example, relScale 3 with a pivot of 0.5, 0.5 grows the cover threefold
            // about its centre.
            coverScaleAnimation = new ScaleAnimation(1.0f, relScale, 1.0f, relScale, Animation.RELATIVE_TO_SELF, relPivotX, Animation.RELATIVE_TO_SELF, relPivotY);
            coverImage.setAnimation(coverScaleAnimation);
            coverScaleAnimation.setDuration(duration);
            coverScaleAnimation.setFillBefore(true);
            coverScaleAnimation.setFillAfter(true);
            coverScaleAnimation.start();
        }
    }

}
