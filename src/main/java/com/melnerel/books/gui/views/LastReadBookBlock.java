/*
 * Shows the last-read book as a panel: title, authors, cover image, a 0–100 reading progress bar
 * and a shade overlay, all inflated from a layout into this RelativeLayout. setBook fills the
 * views, decodes the cover bitmap, and hands the top third of a copy of it to ImageBlurringUtils
 * together with this view and a cover path. Passing null to setBook resets the panel to empty. The
 * decoded and cropped bitmaps are held only through weak references, so onDetachedFromWindow can
 * recycle whichever of them is still reachable and then clear the cover and background.
 */
package com.melnerel.books.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.utils.ImageBlurringUtils;
import com.melnerel.books.utils.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class LastReadBookBlock extends RelativeLayout {

    private static final String TAG = LastReadBookBlock.class.getSimpleName();
    private TextView titleView;
    private TextView authorsView;
    private ImageView coverImage;
    private ProgressBar progressBar;
    private View progressLayout;
    private View shadeView;
    /**
     * Null while no book is shown; getBook and hasBookDetails read it directly.
     */
    @Nullable
    private BookInfo bookInfo;
    /**
     * Weak, so these fields never keep the bitmaps alive on their own; they are read only to
     * recycle the bitmaps on detach.
     */
    private WeakReference<Bitmap> coverBitmapRef;
    private WeakReference<Bitmap> blurredBitmapRef;

    public LastReadBookBlock(Context context) {
        this(context, null);
    }

    public LastReadBookBlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LastReadBookBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's views as children, so the
        // findViewById lookups below must run after it.
        inflate(getContext(), R.layout.layout_last_read_book_block, this);
        coverImage = findViewById(R.id.imgBookCover);
        titleView = findViewById(R.id.tvTitle);
        authorsView = findViewById(R.id.tvAuthors);
        progressBar = findViewById(R.id.prgReadProgress);
        progressLayout = findViewById(R.id.layoutReadProgress);
        shadeView = findViewById(R.id.viewShade);
        if (App.DEBUG) {
            findViewById(R.id.imgLastReadBookPanelTopDecoration).setVisibility(VISIBLE);
        }
        setBackgroundColor(Color.TRANSPARENT);
        // With a maximum of 100, the book's percentage can be passed to the bar unchanged.
        progressBar.setMax(100);
    }

    @NonNull
    private String getCoverPathOrDefault(@Nullable File coverPage, boolean isForPdfApp) {
        String path = isForPdfApp ? "cover_page_default_pdf" : "cover_page_default";
        if (coverPage != null) {
            path = coverPage.toString();
        }
        return path;
    }

    @Nullable
    private Bitmap createBlurredHeader(@NonNull Bitmap bmp, @NonNull String coverPath) {
        Bitmap croppedAndBluredBmp = null;
        int height = (int) Math.round(bmp.getHeight() * 0.33);
        // Working on a copy means the bitmap shown in the cover image is never the one handed to
        // the blur step.
        Bitmap cutBmp = bmp.copy(bmp.getConfig(), true);
        if (cutBmp.getWidth() > 0 && height > 0) {
            cutBmp = Bitmap.createBitmap(cutBmp, 0, 0, cutBmp.getWidth(), height);
            ImageBlurringUtils blurringUtils = new ImageBlurringUtils(getContext());
            blurringUtils.setBlurredImageAsync(getContext(), LastReadBookBlock.this, cutBmp, 25.0F, coverPath);
            croppedAndBluredBmp = cutBmp;
        } else {
            setBackgroundColor(Color.WHITE);
        }
        return croppedAndBluredBmp;
    }

    public void setBook(@Nullable BookInfo book) {
        Log.v(TAG, "book " + (book == null ? null : book.toString()));
        this.bookInfo = book;
        if (this.bookInfo != null) {
            titleView.setText(book.getTitle());
            authorsView.setText(book.getAuthorsInfo());

            boolean isForPdfApp = book.isForPdfApp();
            int defaultCoverResId = isForPdfApp ? R.drawable.cover_page_default_pdf : R.drawable.cover_page_default;
            File coverPage = book.getCoverPage();
            Bitmap bmp;
            // Without a cover file the bundled default is decoded, so it still yields a bitmap and
            // a blurred header. An existing file is decoded from disk; a missing file or a failed
            // decode leaves bmp null.
            if (coverPage == null) {
                bmp = BitmapFactory.decodeResource(getResources(), defaultCoverResId);
            } else {
                bmp = coverPage.exists() ? BitmapFactory.decodeFile(coverPage.getPath()) : null;
            }
            if (bmp != null) {
                this.coverBitmapRef = new WeakReference<>(bmp);
                coverImage.setImageBitmap(bmp);
                Bitmap croppedAndBluredBmp = createBlurredHeader(bmp, getCoverPathOrDefault(coverPage, isForPdfApp));
                blurredBitmapRef = new WeakReference<>(croppedAndBluredBmp);
            } else {
                // For a missing or undecodable cover file the default is shown directly and no
                // header is blurred, so blurredBitmapRef keeps whatever it held before.
                coverImage.setImageResource(defaultCoverResId);
            }
            // A null progress hides the progress row; otherwise the row is shown with the
            // percentage.
            setProgress(book.getReadProgressInPercent());

            shadeView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("");
            authorsView.setText("");
            coverImage.setImageResource(0);
            progressBar.setProgress(0);
            ViewCompat.setBackground(this, null);
            progressLayout.setVisibility(GONE);
            shadeView.setVisibility(GONE);
        }
    }

    public void setProgress(@Nullable Integer percentageProgress) {
        if (percentageProgress == null) {
            progressLayout.setVisibility(GONE);
        } else {
            progressBar.setProgress(percentageProgress);
            progressLayout.setVisibility(VISIBLE);
        }
    }

    @Nullable
    public BookInfo getBook() {
        return bookInfo;
    }

    public boolean hasBookDetails() {
        return this.bookInfo != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (coverBitmapRef != null && coverBitmapRef.get() != null) {
            coverBitmapRef.get().recycle();
            coverBitmapRef = null;
        }
        if (blurredBitmapRef != null && blurredBitmapRef.get() != null) {
            blurredBitmapRef.get().recycle();
            blurredBitmapRef = null;
        }
        ViewCompat.setBackground(this, null);
        coverImage.setImageResource(0);
    }

}
