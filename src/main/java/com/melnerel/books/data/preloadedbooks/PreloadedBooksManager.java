/*
 * Puts the books bundled in the app's assets into the user's library in resumable stages, run on
 * an AsyncTask. First the asset files are copied once, then each copied file is registered with
 * the book manager, then registered books are parsed to fill in their details, and last a title
 * update runs. Progress lives in Prefs: an int flag marks that the copy stage ran, and a string
 * list holds copied paths not yet registered, so an interrupted run picks up where it stopped. Ids
 * of registered but unparsed books are kept in memory, and the completion listener fires only when
 * that list ends up empty.
 */
package com.melnerel.books.data.preloadedbooks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.melnerel.books.R;
import com.melnerel.books.data.ICompletionEventListener;
import com.melnerel.books.data.book.BookDetailsCollector;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManagerCommon;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.Prefs;
import com.melnerel.books.utils.files.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AssetExtractor;
import unnamed.BookTitleUpdater;

public class PreloadedBooksManager {
    private static final String TAG = PreloadedBooksManager.class.getSimpleName();

    private final Prefs prefs;
    private final BookManagerCommon bookManager;
    private final String storagePath;
    /**
     * Shared by the background task, onPostExecute and callers of getBooksToParseIds. An id stays
     * here until its book has been parsed.
     */
    private final ArrayList<Long> booksToParseIds = new ArrayList<>();

    public PreloadedBooksManager(@NonNull BookManagerCommon bookManager,
                                 @NonNull Prefs prefs,
                                 @NonNull String storagePath){
        this.prefs = prefs;
        this.bookManager = bookManager;
        this.storagePath = storagePath;
    }

    public boolean arePreloadedBooksDeployed(){
        // Deployed means the copy flag is 1 and no copied file is still waiting to be registered.
        // A null pending list counts the same as an empty one.
        boolean copied = prefs.getIntValue("preloaded_books_copied", 0) == 1;
        if (copied) {
            List<String> booksToBeAdded = prefs.getStringListValue("books_to_be_registered");
            if (booksToBeAdded != null && booksToBeAdded.size() != 0){
                copied = false;
            }
        }
        return copied;
    }

    @UiThread
    public void deployPreloadedBooksAsync(@NonNull Context context, @NonNull ICompletionEventListener completionEventListener, boolean restartMigration){
        // Clearing the flag makes the next copy stage extract the assets again.
        if (restartMigration){
            prefs.clearValue("preloaded_books_copied");
        }
        new DeployPreloadedBooksTask(context, completionEventListener).execute();
    }

    public ArrayList<Long> getBooksToParseIds(){
        // Returns the live list, not a copy, so callers see later additions and removals.
        return booksToParseIds;
    }

    public boolean isBookFromAssets(@NonNull Context context, @NonNull BookInfo bookInfo){
        // A plain path-prefix test against filesDir/books.
        return bookInfo.getFilePath().startsWith(new File(context.getFilesDir(), "books").getPath());
    }

    class DeployPreloadedBooksTask extends AsyncTask<Void, Void, Void> {
        @NonNull
        private final ICompletionEventListener listener;

        private final String fileExtension;
        private final String assetsFolder;
        private final Context context;

        DeployPreloadedBooksTask(@NonNull Context context, @NonNull ICompletionEventListener listener){
            // Resource strings are read in the constructor, on the calling thread, before the
            // background work starts.
            this.fileExtension = context.getString(R.string.assets_book_file_extension);
            this.assetsFolder = context.getString(R.string.preloaded_books_assets_folder);
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            copyPreloadedBooks(context, new FileUtils(), assetsFolder, fileExtension);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Ids of books that could not be parsed stay in the list, and in that case the
            // listener is not called.
            if (booksToParseIds.size() == 0) {
                listener.onComplete();
            }
        }
    }

    @WorkerThread
    private void copyPreloadedBooks(@NonNull Context context, @NonNull FileUtils fileUtils, @Nullable String assetsFolder, @NonNull String fileExtension){
        // Copy files from assets if preloaded books haven't been copied yet.
        if (prefs.getIntValue("preloaded_books_copied", 0) != 1){
            List<String> copiedBooks = new AssetExtractor().copyAssetsWithSuffix(context, fileUtils, assetsFolder, "books", fileExtension);
            Log.v(TAG, "Copied files: " + copiedBooks.toString());
            // The flag and the full copied list are stored together, so the registration stage
            // below sees every copied file.
            prefs.setIntValue("preloaded_books_copied", 1);
            prefs.setStringListValue("books_to_be_registered", copiedBooks);
        }

        // Add books to the database
        List<String> copiedBooks = prefs.getStringListValue("books_to_be_registered");
        Log.v(TAG, "Files to be added to DB: " + (copiedBooks != null ? copiedBooks.toString() : "null"));
        if (copiedBooks != null && copiedBooks.size() > 0){
            // The loop runs over a copy because entries are removed from copiedBooks inside it.
            ArrayList<String> copiedBooksList = new ArrayList<>(copiedBooks);
            for (String bookPath : copiedBooksList){
                BookInfo book = bookManager.addFileToLibrary(context, bookPath);
                if (book != null){
                    // Each success is removed and the shorter list saved at once, so a later run
                    // retries only files not yet registered. A null book leaves its path queued.
                    copiedBooks.remove(bookPath);
                    prefs.setStringListValue("books_to_be_registered", copiedBooks);
                    booksToParseIds.add(book.getId());
                }
            }
        }

        // Parse added books to fill in their details
        if (booksToParseIds.size() > 0){
            // Copied again because parsed ids are removed from the field while looping. Ids whose
            // book is not found stay for a later run.
            ArrayList<Long> ids = new ArrayList<>(booksToParseIds);
            for (Long id : ids){
                BookInfo bookInfo = bookManager.getBookById(context, id);
                if (bookInfo != null) {
                    BookDetailsCollector collector = new BookDetailsCollector(bookManager.getLocalStorage(), storagePath);
                    collector.updateUnparsedBookDetails(context, bookManager.getBookEngine(), bookInfo, true);
                    booksToParseIds.remove(id);
                }
            }
        }

        // Update preloaded book details based on book's file name
        updatePreloadedBookDetails(context, bookManager);
    }

    private void updatePreloadedBookDetails(@NonNull Context context, @NonNull BookManagerCommon bookManager){
        // This runs at the end of every deployment, not only right after copying, and its boolean
        // result is ignored.
        PreloadedBookAutoUpdateManager autoUpdateManager = new PreloadedBookAutoUpdateManager();
        autoUpdateManager.updateBookDetails(context, BookTitleUpdater.create(bookManager));
    }
}
