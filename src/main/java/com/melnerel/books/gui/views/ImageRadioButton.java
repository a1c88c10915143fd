/*
 * A CustomRadioButton showing one image plus a label; the label appears only while checked and
 * enabled. Checked and unchecked looks come from a tint colour list, not two images. init inflates
 * the layout, reads text, image, checked flag and colours from XML, and sets the tinted drawable.
 * updateCheckedMode then toggles the image's checked state so the tint follows, and unchecks
 * sibling buttons when checked.
 */
package com.melnerel.books.gui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerel.books.R;
import com.melnerel.books.utils.DrawableUtils;

public class ImageRadioButton extends CustomRadioButton {
    private static final String TAG = "ImageRadioButton";
    private ImageView imageView;
    private TextView textView;
    private String text;

    public ImageRadioButton(Context context) {
        this(context, null);
    }

    public ImageRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_image_radio_button, this);
        imageView = (ImageView) root.findViewById(R.id.imgButton);
        textView = (TextView) root.findViewById(R.id.textView);

        // Calls RelativeLayout's setter directly, skipping this class's override, which would
        // store the internal listener as the client listener.
        super.setOnClickListener(internalClickListener);

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ImageRadioButton, 0, 0);
            try {
                TypedValue typedValue = new TypedValue();
                text = typedArray.getString(R.styleable.ImageRadioButton_imageRadioButtonText);
                typedArray.getValue(R.styleable.ImageRadioButton_imageRadioButtonImage, typedValue);
                // Assigned directly; the redraw and sibling unchecking happen in the
                // updateCheckedMode call after the attributes are read.
                checked = typedArray.getBoolean(R.styleable.ImageRadioButton_imageRadioButtonChecked, false);

                ColorStateList imageTintList = typedArray.getColorStateList(R.styleable.ImageRadioButton_imageRadioButtonImageTintList);
                ColorStateList textColors = typedArray.getColorStateList(R.styleable.ImageRadioButton_android_textColor);
                textView.setTextColor(textColors);

                Drawable image = typedArray.getDrawable(R.styleable.ImageRadioButton_imageRadioButtonImage);
                // Without an image attribute, the image view keeps whatever the inflated layout
                // gave it.
                if (image != null) {
                    Drawable tintedImage = new DrawableUtils().prepareTintedDrawableSelector(image, imageTintList);
                    imageView.setImageDrawable(tintedImage);
                }
            } finally {
                typedArray.recycle();
            }

            // Only runs when attributes exist. A button built in code keeps its initial look until
            // setChecked or setEnabled is called.
            updateCheckedMode();
        }
    }

    @Override
    protected void updateCheckedMode() {
        if (checked && isEnabled()) {
            // With merge set to true, state_checked is merged into the view's own drawable state,
            // so the tinted drawable sees it alongside states such as pressed or enabled.
            imageView.setImageState(new int[]{android.R.attr.state_checked}, true);

            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
                textView.setVisibility(VISIBLE);
            }
            uncheckOtherSiblings();
        } else {
            // The negated id differs from state_checked, so selector entries that require checked
            // stop matching.
            imageView.setImageState(new int[]{-android.R.attr.state_checked}, true);
            textView.setVisibility(GONE);
        }

        // Forces a redraw so the new drawable state is shown.
        imageView.invalidate();
    }
}
