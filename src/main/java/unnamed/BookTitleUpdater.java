package unnamed;

import android.content.Context;

import com.melnerel.books.data.book.BookManagerCommon;
import com.melnerel.books.data.preloadedbooks.PreloadedBookAutoUpdateManagerCommon;

/**
 * Passes preloaded-book update details to the book manager so the stored title follows the updated
 * file.
 */
public final class BookTitleUpdater implements PreloadedBookAutoUpdateManagerCommon.IPreloadedBookUpdateDetailsDelegate {
    private final BookManagerCommon bookManager;

    private BookTitleUpdater(BookManagerCommon manager) {
        this.bookManager = manager;
    }

    /**
     * Return delegate which notifies {@link BookManagerCommon} about preloaded book update in order
     * to update book title
     *
     * @param manager instance of {@link BookManagerCommon} class for notifying about book title
     *                update
     * @return instance of the delegate
     */
    public static PreloadedBookAutoUpdateManagerCommon.IPreloadedBookUpdateDetailsDelegate create(BookManagerCommon manager) {
        return new BookTitleUpdater(manager);
    }

    @Override
    public void updateDetails(Context context, String oldPath, String title) {
        bookManager.updateTitleForPreloadedBook(context, oldPath, title);
    }
}
