/*
 * Shows font samples in a ViewPager that cycles through a fixed list of FontInfo entries. getCount
 * reports Integer.MAX_VALUE, and instantiateItem maps each pager position back onto the list with
 * toFontIndex, so the same fonts repeat as the user keeps paging. Each page is an inflated list
 * item that shows the font's name and a letter sample, both drawn in that font. All pages share
 * one click listener, which destroyItem detaches before it removes the page.
 */
package com.melnerel.books.gui.adapters;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnerel.books.R;

import java.util.ArrayList;

/**
 * Provides list of fonts and names for selection.
 *
 * Implementation is a special case of a list adapter with infinite number of pages which
 * are in fact loaded on page switching in a ViewPager composed of list items.
 */

public class FontListAdapter extends PagerAdapter {

    /**
     * Pairs a display name and a file name with the Typeface loaded for them; all three are fixed
     * once constructed.
     */
    public static class FontInfo {
        public final String name;
        public final String fileName;
        public final Typeface typeface;

        public FontInfo(@NonNull final String name,
                @NonNull final String fileName,
                @NonNull final Typeface typeface) {

            this.name = name;
            this.fileName = fileName;
            this.typeface = typeface;
        }
    }

    private final ArrayList<FontInfo> fonts;
    @NonNull
    private final View.OnClickListener clickListener;

    public FontListAdapter(@NonNull final ArrayList<FontInfo> fonts,
                           @NonNull final View.OnClickListener clickListener) {

        this.fonts = fonts;
        this.clickListener = clickListener;
    }

    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_font_selection, container, false);
        final TextView titleTextView = view.findViewById(R.id.tvFontNameTitle);
        final TextView sampleTextView = view.findViewById(R.id.tvFontLetterExample);
        // One listener serves every page, so it has to work out the chosen font from the view it
        // receives.
        view.setOnClickListener(clickListener);

        // Example: with 3 fonts, pager position 7 maps to index 7 % 3 = 1, the second font. The
        // list must not be empty, because an int modulo by zero throws ArithmeticException.
        final FontInfo fontInfo = fonts.get(toFontIndex(position));
        titleTextView.setText(fontInfo.name);
        sampleTextView.setTypeface(fontInfo.typeface);
        titleTextView.setTypeface(fontInfo.typeface);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, int position, @NonNull final Object object) {
        final View view = (View) object;
        // The removed view no longer holds a reference to the shared listener.
        view.setOnClickListener(null);
        container.removeView(view);
    }

    private int toFontIndex(int position) {
        return position % fonts.size();
    }

    @Override
    public int getCount() {
        // The count is effectively endless; toFontIndex folds every position back into the font
        // list.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }
}
