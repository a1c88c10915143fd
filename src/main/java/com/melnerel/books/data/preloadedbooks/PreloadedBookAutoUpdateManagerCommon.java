/*
 * Renames preloaded books by pairing, index by index, the file names from a string-array resource
 * with the titles from getNewTitlesList. Each pair is handed to a delegate that applies the
 * change. Subclasses supply the titles, and the default list is empty.
 */
package com.melnerel.books.data.preloadedbooks;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melnerel.books.R;
import com.melnerel.books.utils.Log;

public abstract class PreloadedBookAutoUpdateManagerCommon {
    private static final String TAG = PreloadedBookAutoUpdateManagerCommon.class.getSimpleName();

    public interface IPreloadedBookUpdateDetailsDelegate {
        void updateDetails(@NonNull Context context, @NonNull String fileName, @NonNull String newTitle);
    }

    /**
     * Returns true only when both arrays have equal length and every delegate call finished. A
     * length mismatch does nothing. Any exception, including one thrown midway by the delegate, is
     * logged and yields false even if earlier pairs were updated. Example: one file name and one
     * title give a single call with index 0 and return true.
     */
    public boolean updateBookDetails(@NonNull Context context, @NonNull IPreloadedBookUpdateDetailsDelegate delegate){
        boolean bookDetailsUpdated = false;
        try {
            String[] bookFileNames = context.getResources().getStringArray(R.array.preloaded_book_file_name_for_auto_update);
            String[] newTitles = getNewTitlesList();

            if (bookFileNames.length == newTitles.length) {
                for (int i = 0; i < bookFileNames.length; i++){
                    String bookFileName = bookFileNames[i];
                    String newTitle = newTitles[i];
                    delegate.updateDetails(context, bookFileName, newTitle);
                }
                bookDetailsUpdated = true;
            }
        } catch (Exception e){
            Log.e(TAG, "Failed to update details of preloaded books", e);
        }

        return bookDetailsUpdated;
    }

    @NonNull
    protected String[] getNewTitlesList(){
        return new String[0];
    }
}
