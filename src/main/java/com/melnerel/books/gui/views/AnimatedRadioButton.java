/*
 * A CustomRadioButton that inflates an image and a label. It reads its text, checked and unchecked
 * images, checked flag and text colours from XML attributes, and redraws on every checked or
 * enabled change. When checked and enabled, it first shows the checked resource, then asks Glide
 * to load that same resource, a GIF according to its failure log, with the unchecked image as
 * placeholder. Otherwise it shows the unchecked image and hides the label. The detached flag and
 * an Activity-destroyed check gate the Glide request so no load starts for a gone view or screen.
 */
package com.melnerel.books.gui.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melnerel.books.R;
import com.melnerel.books.utils.Log;

public class AnimatedRadioButton extends CustomRadioButton {
    private static final String TAG = AnimatedRadioButton.class.getSimpleName();
    /**
     * A value of 0 means no image for both ids, and every setImageResource call below is guarded
     * by a nonzero check.
     */
    private int checkedImageResId = 0;
    private int uncheckedImageResId = 0;
    private ImageView imageView;
    private TextView textView;
    private String text = "";
    /**
     * Set on detach and not reset here, so after the first detach updateCheckedMode no longer
     * starts Glide loads.
     */
    private boolean detached = false;

    public AnimatedRadioButton(Context context) {
        this(context, null);
    }

    public AnimatedRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initialisers have already run when init is called from this constructor, so values
        // read in init are not overwritten afterwards.
        init(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    protected void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_animated_radio_button, this);
        imageView = (ImageView) root.findViewById(R.id.imgPageSwitchAnimation);
        textView = (TextView) root.findViewById(R.id.textView);

        // Calls RelativeLayout's setter directly, skipping this class's override, which would
        // store the internal listener as the client listener.
        super.setOnClickListener(internalClickListener);

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AnimatedRadioButton, 0, 0);
            try {
                TypedValue typedValue = new TypedValue();
                // Becomes null when the attribute is absent; the later TextUtils.isEmpty check
                // treats that like no text.
                text = typedArray.getString(R.styleable.AnimatedRadioButton_text);
                // A missing image attribute leaves resource id 0, which disables that image
                // below.
                typedArray.getValue(R.styleable.AnimatedRadioButton_checkedImage, typedValue);
                checkedImageResId = typedValue.resourceId;
                uncheckedImageResId = typedArray.getResourceId(R.styleable.AnimatedRadioButton_uncheckedImage, 0);
                // Assigned directly rather than through setChecked, so no redraw or sibling
                // unchecking happens until updateCheckedMode runs after the attributes are read.
                checked = typedArray.getBoolean(R.styleable.AnimatedRadioButton_checked, false);
                ColorStateList textColors = typedArray.getColorStateList(R.styleable.AnimatedRadioButton_android_textColor);
                textView.setTextColor(textColors);

                // The layout editor gets no Glide load; the drawable matching the checked flag is
                // drawn straight from the attributes.
                if (isInEditMode()) {
                    final int resId = checked
                            ? R.styleable.AnimatedRadioButton_checkedImage
                            : R.styleable.AnimatedRadioButton_uncheckedImage;
                    Drawable checkedImage = typedArray.getDrawable(resId);
                    if (checkedImage != null) {
                        imageView.setImageDrawable(checkedImage);
                    }
                }
            } finally {
                // Recycled in finally, so the TypedArray is returned even if an attribute read
                // throws.
                typedArray.recycle();
            }

            // Only runs when attributes exist. A button built in code keeps the inflated layout's
            // look until setChecked or setEnabled is called.
            updateCheckedMode();
        }
    }

    @Override
    protected void updateCheckedMode() {
        if (checked && isEnabled()) {
            if (!isInEditMode()) {
                if (checkedImageResId != 0) {
                    imageView.setImageResource(checkedImageResId);

                    boolean isActivityInValidState = true;
                    // Only an Activity context can be checked, and isDestroyed exists from API 17.
                    // Any other context, or an older API, counts as valid.
                    if (getContext() instanceof Activity) {
                        if (Build.VERSION.SDK_INT >= 17) {
                            Activity activity = (Activity) getContext();
                            isActivityInValidState = !activity.isDestroyed();
                        }
                    }

                    if (isActivityInValidState && !detached) {
                        try {
                            Glide.with(getContext())
                                    .load(checkedImageResId)
                                    .apply(new RequestOptions()
                                            .placeholder(uncheckedImageResId))
                                    .listener(new RequestListener() {
                                        @Override
                                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                            // The load may finish after the button was unchecked
                                            // or disabled. In that case the unchecked image is set
                                            // and true is returned, so Glide does not place the
                                            // loaded resource in the view. Otherwise false lets
                                            // Glide display it.
                                            return showUncheckedImage((Drawable) resource, model, target, dataSource, isFirstResource);
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                            Log.e(TAG, "Glide: Failed to load GIF", e);
                                            // Returning false leaves Glide's normal failure
                                            // handling for the target in place.
                                            return false;
                                        }

                                        public boolean showUncheckedImage(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                            boolean isInUncheckedState = !checked || !isEnabled();
                                            if (isInUncheckedState && uncheckedImageResId != 0) {
                                                imageView.setImageResource(uncheckedImageResId);
                                            }

                                            return isInUncheckedState;
                                        }
                                    })
                                    .into(imageView);
                        } catch (IllegalStateException e) {
                            // An IllegalStateException from building or starting the request is
                            // only logged, leaving the static checked image shown.
                            Log.e(TAG, "Glide load exception", e);
                        }
                    }
                } else {
                    // Without a checked image, the checked state still shows the unchecked image.
                    if (uncheckedImageResId != 0) {
                        imageView.setImageResource(uncheckedImageResId);
                    }
                }
            }

            // The label is only shown for non-empty text; otherwise its previous visibility is
            // kept.
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
                textView.setVisibility(VISIBLE);
            }
            // Runs on every redraw in the checked and enabled state, including setEnabled(true),
            // so enabling a checked button also clears its siblings.
            uncheckOtherSiblings();
        } else {
            // A disabled button lands here even when checked. It keeps its checked flag but looks
            // unchecked and leaves its siblings alone.
            if (uncheckedImageResId != 0) {
                imageView.setImageResource(uncheckedImageResId);
            }
            textView.setVisibility(GONE);
        }
    }
}
