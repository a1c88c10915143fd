/*
 * Base for page draw error handlers: each failure is logged under one tag and passed to a
 * RetryableTask, and the last logged error tag is kept in a field that subclasses read and write
 * and that survives through a Bundle via saveState and restoreState.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.gui.views.reader.IDrawErrorHandler;
import com.melnerel.books.utils.Log;

/**
 * Base error handler for failures during page draw process.
 */
public abstract class PageDrawErrorHandler implements IDrawErrorHandler {

    private static final String PAGE_ERROR_TAG = "ry";

    private final RetryableTask errorReporter;
    private String lastErrorTag;

    protected PageDrawErrorHandler(@NonNull RetryableTask errorReporter) {
        this.errorReporter = errorReporter;
    }

    public void restoreState(@NonNull Bundle savedInstanceState) {
        // Bundle.getString gives null when the key is missing, so restoring from a bundle without
        // it clears the tag.
        this.lastErrorTag = savedInstanceState.getString("key_str_last_error_tag_logged");
    }

    public void saveState(@NonNull Bundle savedInstanceState) {
        savedInstanceState.putString("key_str_last_error_tag_logged", this.lastErrorTag);
    }

    @Nullable
    protected String getLastErrorTag() {
        return this.lastErrorTag;
    }

    protected void setLastErrorTag(String lastErrorTag) {
        this.lastErrorTag = lastErrorTag;
    }

    @Override
    public void onCaughtException(@NonNull Exception e) {
        Log.e(PAGE_ERROR_TAG, "Failed to render and draw page", e);
        this.errorReporter.onError("Ошибка отрисовки страницы (снаружи движка)", e);
    }

    @Override
    public void onNullCurrentPageBitmapError() {
        Log.e(PAGE_ERROR_TAG, "Failed to render and draw page (current page == null)");
        // No exception exists in this case, so null is passed to handleError along with the value
        // 300, while caught exceptions go through onError.
        this.errorReporter.handleError("Ошибка отрисовки страницы (пустая текущая страница)", null, Integer.valueOf(300));
    }

}
