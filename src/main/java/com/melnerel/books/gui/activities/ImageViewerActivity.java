/*
 * Shows one picture from the book that is currently open, and closes itself when that picture
 * cannot be found. onCreate reads the extras, paints the root background and looks the image up
 * through the App's BookManager. finish logs the previous screen name again, so statistics return
 * to the caller's screen.
 */
package com.melnerel.books.gui.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.utils.StatisticsHelper;

/**
 * Shows one image of the open book, with pan and zoom. Extras: "image_id" (the engine's image
 * source), "background_color" and "previous_screen_tag" (logged again when the viewer closes).
 */
public class ImageViewerActivity extends AppCompatActivity {

    private String previousScreenTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        String imageId = getIntent().getStringExtra("image_id");
        previousScreenTag = getIntent().getStringExtra("previous_screen_tag");
        // Without the extra, the background is black.
        findViewById(R.id.layoutImageViewerRoot).setBackgroundColor(getIntent().getIntExtra("background_color", Color.BLACK));

        Book book = ((App) getApplicationContext()).getBookManager().getCurrentBook();
        // A missing book or a missing image_id both give null, so the activity closes instead of
        // showing an empty view.
        Bitmap bitmap = book != null && imageId != null ? book.getImageById(imageId) : null;
        if (bitmap == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.imgZoomable)).setImageBitmap(bitmap);
    }

    @Override
    public void finish() {
        // The early exit in onCreate also runs through here, after the tag has been read, so the
        // log still happens.
        if (previousScreenTag != null) {
            new StatisticsHelper().logCurrentScreen(previousScreenTag);
        }
        super.finish();
    }
}
