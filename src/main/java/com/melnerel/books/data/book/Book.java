package com.melnerel.books.data.book;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlBookProperties;
import com.obrovex.engbook.forpublic.AlCurrentPosition;
import com.obrovex.engbook.forpublic.AlOneBookmark;
import com.obrovex.engbook.forpublic.AlOneContent;
import com.obrovex.engbook.forpublic.AlOneSearchResult;
import com.obrovex.engbook.forpublic.AlTapInfo;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.melnerel.books.App;
import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.data.db.Bookmark;
import com.melnerel.books.data.db.Quote;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

/**
 * Stores the data of an opened book
 */
public class Book {
    /**
     * Public constant not referenced in this class.
     */
    public static final int SINGLE_PAGE_POSITIONS_COUNT = 500;

    @NonNull private final BookInfo bookInfo;
    private boolean opened = false;
    private boolean filterChapters = false;
    private final AlBookEng bookEngine;
    private int pageWidth;
    private int pageHeight;
    /**
     * Null until the first successful page info update; the getters turn null into -1.
     */
    @Nullable private Integer readPosition; // page start
    @Nullable private Integer pageEndPosition;
    @Nullable private Integer documentPageNumber = -1;
    @Nullable private Integer documentPagesCount = -1;
    private final ArrayList<Bookmark> bookmarks = new ArrayList<>();
    private final ArrayList<Quote> quotes = new ArrayList<>();
    private final ArrayList<AlOneBookmark> engineBookmarks = new ArrayList<>();
    private final Stack<NavigationHistoryPageInfo> navigationHistory = new Stack<>();
    private AlBookProperties bookProperties;
    private final AlCurrentPosition currentPosition = new AlCurrentPosition();
    private final ArrayList<AlOneContent> chapters = new ArrayList<>();

    /**
     * Last page range checked for bookmarks; compared against the current page range to skip
     * repeated scans on the same page.
     */
    private int lastCheckedPageEndPosition;
    private int lastCheckedReadPosition;

    @NonNull private String lastSearchedText = "";

    public Book(@NonNull BookInfo bookInfo, @NonNull AlBookEng bookEngine) {
        this.bookInfo = bookInfo;
        this.bookEngine = bookEngine;
    }

    /**
     * Opens the file from {@link #bookInfo} by {@link #bookEngine}
     * Use this method to open the book before navigation
     */
    public synchronized boolean open(@NonNull AlBookOptions bookOptions) {
        String filePath = bookInfo.getFilePath();
        // Only the engine is opened here; the opened flag is set separately through setOpened.
        boolean success = bookEngine.openBook(filePath, bookOptions) == 0;
        if (!success) {
            Log.e("OpenedBook", "Failed to open book: " + filePath);
        }
        return success;
    }

    /**
     * Closes the opened book
     */
    public synchronized boolean close() {
        // The opened flag is cleared before the engine closes, so it stays false even when closing
        // fails.
        opened = false;
        boolean success = bookEngine.closeBook() == 0;
        if (!success) {
            Log.e("OpenedBook", "Failed to close book: " + bookInfo.getFilePath());
        }
        return success;
    }

    /**
     * Set the view size to make calculations for a page
     * Use when open the book
     */
    public synchronized void setPageSize(int pageWidth, int pageHeight) {
        // Zero or negative sizes are rejected before they reach the engine.
        if (pageHeight <= 0 || pageWidth <= 0)
            throw new IllegalArgumentException("pageWidth and pageHeight must be positive");
        bookEngine.setNewScreenSize(pageWidth, pageHeight);
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    /**
     * Loads and saves the opened book properties by {@link #bookEngine}
     * Use after open the file.
     * Uses to obtain information about the book (e.g. authors, chapters, and so on)
     */
    synchronized boolean loadBookProperties() throws Exception {
        boolean success = false;
        // The screen size is resent before reading properties because the engine works from the
        // current page size; setPageSize must have been called with positive values.
        bookEngine.setNewScreenSize(pageWidth, pageHeight);
        try {
            bookProperties = bookEngine.getBookProperties(true);
        } catch (Exception e) {
            bookProperties = null;
            Log.e("OpenedBook", "loadBookProperties: failed to get book properties", e);
            new StatisticsHelper().logError("Ошибка при извлечении свойств книги", bookInfo, e);
            // The failure is logged and reported, then rethrown, so callers such as parseBookTitle
            // decide how to recover; bookProperties stays null.
            throw e;
        }
        if (bookProperties != null) {
            if (bookInfo.isUseBookInfoFromFile()) {
                bookInfo.setAuthors(bookProperties.authors);
            }
            // The title is overwritten only when the file provides one and file info is enabled.
            // Authors are copied even when null.
            if (bookProperties.title != null && bookInfo.isUseBookInfoFromFile()) { // if title is null or not use info from file, leave it as is
                bookInfo.setTitle(bookProperties.title);
            }
            loadChapters(filterChapters);
            success = true;
        }
        // The page info is refreshed even when no properties were loaded, so the position fields
        // reflect the engine either way.
        updateCurrentPageInfo();
        return success;
    }

    /**
     * Move the book to the next page and update the page info
     */
    public synchronized boolean navigateToNextPage() {
        Log.v("OpenedBook", "navigateToNextPage");
        return executeGotoCommand(bookEngine, EngBookMyType.TAL_GOTOCOMMAND.NEXTPAGE, 0);
    }

    /**
     * Move the book to the previous page and update the page info
     */
    public synchronized boolean navigateToPreviousPage() {
        Log.v("OpenedBook", "navigateToPreviousPage");
        return executeGotoCommand(bookEngine, EngBookMyType.TAL_GOTOCOMMAND.PREVPAGE, 0);
    }

    /**
     * Move the book to the end and update the page info
     * @param registerMove if true than this move will be stored to the navigation history (to allow back move in the future)
     */
    public synchronized boolean navigateToLastPage(boolean registerMove) {
        int prevReadPosition = getReadPosition();
        int prevDocumentPageNumber = getDocumentPageNumber();
        boolean success = executeGotoCommand(bookEngine, EngBookMyType.TAL_GOTOCOMMAND.LASTPAGE, 0);
        if (registerMove && success) {
            // Without a known previous position (-1) there is nothing to return to, so no history
            // entry is added.
            if (prevReadPosition != -1) {
                pushNavigationHistory(prevReadPosition, prevDocumentPageNumber);
            }
        }
        return success;
    }

    /**
     * Move to the required position in the book
     * if required position is not valid, do not move, return false
     * @param readPosition the position to move to
     * @param registerMove if true than this move will be stored to the navigation history (to allow back move in the future)
     */
    public synchronized boolean navigateToPosition(int readPosition, boolean registerMove) {
        return navigateToPosition(readPosition, registerMove, true);
    }

    private void pushNavigationHistory(int position, int documentPageNumber) {
        NavigationHistoryPageInfo entry = new NavigationHistoryPageInfo(position, documentPageNumber);
        navigationHistory.push(entry);
    }

    public synchronized boolean isOnTheLastPage() { return currentPosition.isLastPage; }

    public synchronized boolean navigateToPosition(int position, boolean registerMove, boolean canUseFakePages) {
        boolean success = false;
        if (position >= 0) {
            Integer prevReadPosition = getReadPosition();
            int prevDocPageNumber = getDocumentPageNumber();
            Log.v("OpenedBook", "navigateToPosition: " + position + "; previous position = " + prevReadPosition + "; prev page number = " + prevDocPageNumber);
            success = executeGotoCommand(bookEngine, EngBookMyType.TAL_GOTOCOMMAND.POSITION, position);
            // A move is recorded only when it succeeded, the previous position was known (not -1)
            // and the position actually changed, so returning back never lands on the same page.
            if (registerMove && success && prevReadPosition != -1 && position != prevReadPosition) {
                pushNavigationHistory(prevReadPosition, prevDocPageNumber);
            }
        }
        return success;
    }

    /**
     * Return the current page bitmap and page info
     */
    public synchronized AlBitmap getCurrentPageWithPageInfo() {
        Log.v("OpenedBook", "getCurrentPageWithPageInfo");
        AlBitmap result = bookEngine.getPageBitmap(EngBookMyType.TAL_PAGE_INDEX.CURR, pageWidth, pageHeight);
        updateCurrentPageInfo();
        return result;
    }

    /**
     * Return the previous page bitmap, but don't update the page info
     */
    public synchronized AlBitmap getPreviousPage() {
        Log.v("OpenedBook", "getPreviousPage");
        return bookEngine.getPageBitmap(EngBookMyType.TAL_PAGE_INDEX.PREV, pageWidth, pageHeight);
    }

    /**
     * Return the next page bitmap, but don't update the page info
     */
    public synchronized AlBitmap getNextPage() {
        Log.v("OpenedBook", "getNextPage");
        return bookEngine.getPageBitmap(EngBookMyType.TAL_PAGE_INDEX.NEXT, pageWidth, pageHeight);
    }

    @Nullable
    public synchronized AlTapInfo getTappedAreaInfo(int x, int y, @NonNull EngBookMyType.TAL_SCREEN_SELECTION_MODE selectionMode) {
        if (isOpened()) {
            return bookEngine.getInfoByTap(x, y, selectionMode);
        } else {
            return null;
        }
    }

    public synchronized boolean isOpened() {
        return opened;
    }

    /**
     * Returns the position after the page loading in the book
     * You must call the engine navigation to update this value
     * @return readPosition value or -1 if the value is null
     */
    public synchronized int getReadPosition() { // always the page start (not end)
        return readPosition == null ? -1 : readPosition;
    }

    public synchronized int getPageEndPosition() {
        return pageEndPosition == null ? -1 : pageEndPosition;
    }

    /**
     * Returns the book reading percentage based on meanings from {@link #bookProperties} and {@link #getReadPosition()}
     * @return the percentage or 0, if failed to load the value
     */
    public synchronized float getReadPercentage() {
        float result = 0;
        if (bookProperties != null) {
            boolean isOnTheLastPage = isOnTheLastPage();
            // The position is scaled by the book size; e.g. position 2500 in a book of size 10000
            // gives 25%. The last page always reports 100 so the final page reaches a full read.
            result = isOnTheLastPage ? 100 : getReadPosition() * 100F / bookProperties.size;
        }
        return result;
    }

    public synchronized int getDocumentPageNumber() { return documentPageNumber == null ? -1 : documentPageNumber; }

    public synchronized int getDocumentPagesCount() {
        return documentPagesCount == null ? -1 : documentPagesCount;
    }

    /**
     * Return the opened book properties
     * Can be null, if the book properties have not yet been loaded using {@link #loadBookProperties()}
     */
    synchronized AlBookProperties getBookProperties() { return bookProperties; }

    /**
     * The book title obtained from the book file
     * @return title or null, if failed to load
     */
    @Nullable
    public String parseBookTitle() {
        if (bookProperties == null) {
            try {
                loadBookProperties(); // extract book info from the file
            } catch (Exception e) {
                Log.e("OpenedBook", "Failed to get parsed book title", e);
            }
        }
        String title = bookProperties != null ? bookProperties.title : null;
        return title;
    }

    /**
     * The book full size
     */
    public int getSize() { return bookProperties != null ? bookProperties.size : 0; }

    /**
     * The book cover image data
     * @return the image data or null, if failed to load
     */
    @Nullable
    public byte[] getCoverImage() {  return bookProperties != null ? bookProperties.coverImageData : null; }

    /**
     * The current index of the chapter
     * @return the index of the chapter, if found, otherwise -1
     */
    public int getCurrentChapterIndex() {
        int index = -1;
        if (chapters.size() > 0) {
            // Chapters are assumed sorted by start; the last one starting at or before the page
            // start is taken. Before the first chapter, or with no chapters, the result is -1.
            for (int i=0; i<chapters.size() && chapters.get(i).positionS <= getReadPosition(); i++) {
                index = i;
            }
        }
        return index;
    }

    /**
     * The book chapters
     * @return the chapters or empty array list, if failed to load
     */
    @NonNull
    public ArrayList<AlOneContent> getChapters() { return chapters; }

    /**
     * Enables removing a redundant second entry of the contents while loading the chapters.
     * Set before calling {@link #loadBookProperties()}
     * @param filterChapters true to filter chapters out, false to leave
     */
    void setFilterChapters(boolean filterChapters) {
        this.filterChapters = filterChapters;
    }

    public void refreshQuotesTextMarkers(){
        if (isOpened()) {
            // The engine markers are rebuilt from quotes, so loadQuotes must run first. Nothing
            // happens while the book is not marked opened.
            engineBookmarks.clear();
            for (Quote quote : quotes) {
                engineBookmarks.add(toEngineBookmark(quote));
            }
            getBookEngine().updateBookmarks(engineBookmarks);
        }
    }

    public void loadQuotes(@Nullable IBookInfoStorage storage) {
        quotes.clear();
        if (storage != null) {
            List<Quote> quotesLoaded = storage.loadQuotes(bookInfo.getId());
            if (quotesLoaded != null) {
                quotes.addAll(quotesLoaded);
            }
        }
    }

    public void loadBookmarks(@Nullable IBookInfoStorage storage) {
        bookmarks.clear();
        if (storage != null) {
            List<Bookmark> bookmarksLoaded = storage.loadBookmarks(bookInfo.getId());
            if (bookmarksLoaded != null) {
                bookmarks.addAll(bookmarksLoaded);
            }
        }
    }

    @MainThread
    void addBookmark(@Nullable IBookInfoStorage storage, @Nullable ICompletionResultListener<Bookmark> resultListener) {
        String chapterTitle = "";
        if (chapters.size() > 0) {
            int chapterIndex = getCurrentChapterIndex();
            if (chapterIndex >= 0 && chapterIndex < chapters.size()) {
                chapterTitle = chapters.get(chapterIndex).name;
            }
        }
        if (storage != null) {
            storage.addBookmark(getBookInfo().getId(),
                              getReadPosition(),
                              chapterTitle,
                              getDocumentPageNumber(),
                              bookmarkResult -> {
                                  if (bookmarkResult != null) {
                                      addBookmarkToList(bookmarkResult);
                                  }
                                  if (resultListener != null) {
                                      resultListener.onComplete(bookmarkResult);
                                  }
                              }
            );
        }
    }

    @MainThread
    void removeBookmark(@Nullable IBookInfoStorage storage, long bookmarkId, @Nullable ICompletionResultListener<Long> resultListener) {
        if (storage != null) {
            storage.removeBookmark(bookmarkId, idResult -> {
                // The local entry is removed whatever id the storage reports, even if the removal
                // failed there.
                removeBookmarkFromList(bookmarkId);
                if (resultListener != null) {
                    resultListener.onComplete(idResult);
                }
            });
        }
    }

    @MainThread
    void addQuote(@Nullable IBookInfoStorage storage, int beginPosition, int endPosition, @NonNull String text, @Nullable String userComment, @Nullable ICompletionResultListener<Quote> resultListener) {
        if (storage != null) {
            if (userComment == null) userComment = "";
            storage.addQuote(getBookInfo().getId(), beginPosition, endPosition, text, userComment, quoteResult -> {
                if (quoteResult != null) {
                    addQuoteToList(quoteResult);
                }
                if (resultListener != null) {
                    resultListener.onComplete(quoteResult);
                }
            });
        }
    }

    @MainThread
    void removeQuote(@Nullable IBookInfoStorage storage, long quoteId, @Nullable ICompletionResultListener<Long> resultListener) {
        if (storage != null) {
            storage.removeQuote(quoteId, idResult -> {
                removeQuoteFromList(quoteId);
                if (resultListener != null) {
                    resultListener.onComplete(idResult);
                }
            });
        }
    }

    @MainThread
    void updateQuote(@Nullable IBookInfoStorage storage, long quoteId, int beginPosition, int endPosition, @NonNull String text, @Nullable String userComment, @Nullable ICompletionResultListener<Quote> resultListener) {
        if (storage != null) {
            if (userComment == null) userComment = "";
            storage.updateQuote(quoteId, beginPosition, endPosition, text, userComment, quoteResult -> {
                if (quoteResult != null) {
                    // The old entry is replaced only when storage returns the updated quote; on a
                    // null result the list keeps the old quote.
                    removeQuoteFromList(quoteId);
                    addQuoteToList(quoteResult);
                }
                if (resultListener != null) {
                    resultListener.onComplete(quoteResult);
                }
            });
        }
    }

    /**
     * Add a bookmark to the list and sort it
     * @param bookmark the bookmark for adding (can be null)
     */
    void addBookmarkToList(Bookmark bookmark) {
        if (bookmark != null) {
            bookmarks.add(bookmark);
            // Sorting by position keeps the early exit in getBookmarkByPosition valid. Subtraction
            // is used as the comparator, which assumes positions are small enough not to overflow
            // an int.
            Collections.sort(bookmarks, (b1, b2) -> b1.getPosition() - b2.getPosition());
        }
    }

    /**
     * Remove the bookmark from the list by its id
     * @param id the id of the bookmark to remove
     */
    private void removeBookmarkFromList(long id) {
        Bookmark bookmarkToRemove;
        for (int i=0; i<bookmarks.size(); i++) {
            bookmarkToRemove = bookmarks.get(i);
            if (bookmarkToRemove.getId() == id) {
                bookmarks.remove(bookmarkToRemove);
                break;
            }
        }
    }

    /**
     * Add a quote to the list and text marker
     * @param quote the quote for adding (can be null)
     */
    private void addQuoteToList(Quote quote) {
        if (quote != null) {
            quotes.add(quote);
            // Quotes are kept sorted by start position, but engineBookmarks is only appended to,
            // so the two lists need not share an order.
            Collections.sort(quotes, (b1, b2) -> b1.getPosition() - b2.getPosition());
            engineBookmarks.add(toEngineBookmark(quote));
            getBookEngine().updateBookmarks(engineBookmarks);
        }
    }

    /**
     * Remove the quote from the list and text marker by its id
     * @param id the id of the quote to remove
     */
    private void removeQuoteFromList(long id) {
        Quote quoteToRemove;
        for (int i=0; i<quotes.size(); i++) {
            quoteToRemove = quotes.get(i);
            if (quoteToRemove.getId() == id) {
                quotes.remove(quoteToRemove);
                // find required one
                for (int j=0; j<engineBookmarks.size(); j++) {
                    AlOneBookmark bookmark = engineBookmarks.get(j);
                    // The engine marker is matched by start and end position, not by id; with two
                    // quotes on the same range the first matching marker is the one removed.
                    if (bookmark.pos_start == quoteToRemove.getPosition() && bookmark.pos_end == quoteToRemove.getEndPosition()) {
                        engineBookmarks.remove(j);
                        // refresh text markers in the engine
                        getBookEngine().updateBookmarks(engineBookmarks);
                        break;
                    }
                }
                break;
            }
        }
    }

    @NonNull
    private AlOneBookmark toEngineBookmark(@NonNull Quote value) {
        AlOneBookmark bookmark = new AlOneBookmark();
        bookmark.pos_start = value.getPosition();
        bookmark.pos_end = value.getEndPosition();
        bookmark.tp = EngBookMyType.TAL_BOOKMARK_TYPE.CITE;
        bookmark.text = value.getUserComment();
        bookmark.color = EngBookMyType.TAL_BOOKMARK_COLOR.BLUE;
        return bookmark;
    }

    /**
     * Returns the length of the specified quote, if it is located on the page
     * @param quote the quote to measure
     * @return the length or 0, if the page range is not known
     */
    private int getVisibleQuoteLength(@NonNull Quote quote) {
        int start = getReadPosition();
        int end = getPageEndPosition();
        int length = 0;
        // Both ends must be known (not -1) and form a non-empty range, otherwise the length stays
        // 0.
        if (start >= 0 && end >= 0 && start < end) {
            // The quote is clipped to the page range; e.g. page 100..200 and quote 150..300 give
            // 200 - 150 = 50. A quote wholly off the page gives zero or a negative length.
            int positionStart = quote.getPosition() > start ? quote.getPosition() : start;
            int positionEnd = quote.getEndPosition() < end ? quote.getEndPosition() : end;
            length = positionEnd - positionStart;
        }
        return length;
    }


    @NonNull
    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    @NonNull
    public List<Quote> getQuotes() {
        return quotes;
    }

    /**
     * Returns the quote from the book, if this position belongs to the range of symbols
     * @param readPosition the position of interest
     * @return the quote or null, if the quote was not found
     */
    @Nullable
    public Quote getQuoteAtReadPosition(int readPosition) {
        return findQuoteCovering(readPosition, readPosition);
    }

    /**
     * Returns the quote from the book if it is located on the required position and length
     * @param position the required position
     * @param length the required length
     * @return the quote or null, if the quote is not found
     */
    @Nullable
    public Quote getQuoteLocatedAtExactPositionRange(int position, int length) {
        Quote resultQuote = null;
        for (Quote quote : quotes) {
            if (quote.getPosition() == position && quote.getLength() == length) {
                resultQuote = quote;
                break;
            }
        }
        return resultQuote;
    }

    /**
     * Returns the most suitable quote intersecting the given range.
     * If quotes intersect, the one starting later (or the shorter one with the same start) is returned;
     * in debug builds the one with the smaller visible part on the page is preferred.
     * @param startId the start of the range
     * @param endId the end of the range
     * @return the quote or null, if the quote was not found
     */
    @Nullable
    private Quote findQuoteCovering(int startId, int endId) {
        Quote mostSuitableQuote = null;
        for (Quote quote : quotes) {
            // A quote matches when either end of the range falls inside its inclusive [start, end]
            // span; a quote lying strictly inside the range, touching neither end, is not matched.
            if ((startId >= quote.getPosition() && startId <= quote.getEndPosition()) || (endId >= quote.getPosition() && endId <= quote.getEndPosition())) { // intersects
                // the range is not exactly the quote range
                if ((startId != quote.getPosition() || endId != quote.getEndPosition()) &&
                    (!App.DEBUG || mostSuitableQuote == null || getReadPosition() < 0 || getPageEndPosition() <= 0
                                ? mostSuitableQuote == null || mostSuitableQuote.getPosition() < quote.getPosition() || mostSuitableQuote.getPosition() == quote.getPosition() && mostSuitableQuote.getLength() > quote.getLength()
                                : getVisibleQuoteLength(mostSuitableQuote) > getVisibleQuoteLength(quote)))
                {
                    mostSuitableQuote = quote;
                }
            }
        }
        return mostSuitableQuote;
    }

    /**
     * Returns the first suitable bookmark, if it's located on the required page
     * @param ignorePageCheck if true then will check the bookmark immediately, without checking whether the page offset has been changed, otherwise will do the check
     * @return the bookmark or null, if the bookmark was not found
     */
    @Nullable
    public Bookmark getBookmarkByPosition(boolean ignorePageCheck) {
        // The scan runs only when the page range moved since the last check, unless the caller
        // forces it, so repeated calls on the same page return null without scanning.
        if (bookmarks.size() > 0 && (ignorePageCheck || isPagePositionRangeUpdatedForBookmarkCheck())) {
            // The checked range is remembered before the scan, so the next call on the same page
            // is skipped even when this one finds nothing.
            lastCheckedReadPosition = getReadPosition();
            lastCheckedPageEndPosition = getPageEndPosition();
            if (lastCheckedReadPosition >= 0 && lastCheckedPageEndPosition > 0) {
                for (Bookmark bookmark : bookmarks) {
                    // Bookmarks are kept sorted by position, so the first one at or past the page
                    // end means no later bookmark can be on this page. The page end is exclusive,
                    // the start inclusive.
                    if (lastCheckedPageEndPosition > bookmark.getPosition()) {
                        if (lastCheckedReadPosition <= bookmark.getPosition()) {
                            return bookmark;
                        }
                    } else {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public boolean isPagePositionRangeUpdatedForBookmarkCheck() {
        return lastCheckedReadPosition != getReadPosition() || lastCheckedPageEndPosition != getPageEndPosition();
    }

    synchronized void setOpened(boolean opened) {
        this.opened = opened;
    }

    public synchronized boolean hasNavigationHistory() { return navigationHistory.size() > 0; }

    @Nullable
    public NavigationHistoryPageInfo getPreviousPageInfoFromNavigationHistory() {
        NavigationHistoryPageInfo lastPageFromHistory = null;
        try {
            lastPageFromHistory = navigationHistory.peek();
        } catch (EmptyStackException ignore) { }
        return lastPageFromHistory;
    }

    public synchronized void returnBackInNavigationHistory() {
        if (hasNavigationHistory()) {
            NavigationHistoryPageInfo lastPageFromHistory = null;
            try {
                lastPageFromHistory = navigationHistory.pop();
            } catch (EmptyStackException ignore) { }
            if (lastPageFromHistory != null) {
                Integer pageStartPosition = lastPageFromHistory.getReadPosition();
                // Going back is not recorded itself, otherwise back moves would refill the
                // history.
                if (!navigateToPosition(pageStartPosition, false)) {
                    Log.e("OpenedBook", "Failed to navigate back to position = " + pageStartPosition);
                }
            }
        }
    }

    /**
     * Updates the page info from the engine
     * @return true if the page info was updated successfully, otherwise false
     */
    synchronized boolean updateCurrentPageInfo() {
        Log.v("OpenedBook", "updateCurrentPageInfo: position = " + currentPosition.readPositionStart);
        int errorFlag = bookEngine.getPageCount(currentPosition);
        // The cached fields change only when the engine reports no error, so on failure they keep
        // their previous values.
        if (errorFlag == 0) {
            readPosition = currentPosition.readPositionStart;
            pageEndPosition = currentPosition.readPositionEnd;
            documentPageNumber = currentPosition.pageCurrent;
            documentPagesCount = currentPosition.pageCount;
            return true;
        } else {
            Log.w("OpenedBook", "Failed to get page info");
            return false;
        }
    }

    private void loadChapters(boolean filter) {
        chapters.clear();
        if (bookProperties != null && bookProperties.content != null && bookProperties.content.size() > 0) {
            if (filter) {
                chapters.addAll(bookProperties.content);
                int allChaptersCount = chapters.size();
                // drop the second entry if only it (and possibly the last one) repeats the first entry's type
                if (chapters.size() >= 3) {
                    int type = chapters.get(0).iType;
                    if (type == chapters.get(1).iType) {
                        boolean containsSimilar = true;
                        boolean containsDifferent = false;
                        for (int i = 2; i < chapters.size(); i++) {
                            int currType = chapters.get(i).iType;
                            if (currType == type) {
                                // A repeat of the first entry's type anywhere but the last entry
                                // means the contents are genuinely repeated, and filtering is
                                // abandoned.
                                if (i < allChaptersCount - 1) {
                                    containsSimilar = false;
                                    break;
                                }
                            } else {
                                containsDifferent = true;
                            }
                        }
                        // The second entry is removed only if some later entry has a different
                        // type and no middle entry repeats the first type; e.g. types [A, A, B, B,
                        // A] drop the second entry.
                        if (containsSimilar && containsDifferent) {
                            Log.i("OpenedBook", "Contents: removed second item: " + chapters.get(1).name);
                            chapters.remove(1);
                        }
                    }
                }
            } else {
                chapters.addAll(bookProperties.content);
            }
        }
    }

    private synchronized boolean executeGotoCommand(AlBookEng bookEngine, EngBookMyType.TAL_GOTOCOMMAND gotoCommand, int param) {
        // engine call
        boolean successful = bookEngine.gotoPosition(gotoCommand, param) == 0;
        if (!successful) {
            Log.e("OpenedBook", "Failed to move to another page: " +
                                          "directionType = " + gotoCommand + "; " +
                                          "readPosition = " + param  + "; " +
                                          "prev position " + (readPosition != null ? readPosition : "null"));
            return false;
        }
        // After a successful move the cached positions are refreshed; a failed refresh also
        // reports the move as failed.
        successful = updateCurrentPageInfo();
        return successful;
    }

    /**
     * Returns the {@link AlBookEng} to be used inside the project to call the engine
     */
    @NonNull
    public synchronized AlBookEng getBookEngine() { return bookEngine; }

    @NonNull
    public BookInfo getBookInfo() {
        return bookInfo;
    }

    @Nullable
    public Bitmap getImageById(@NonNull String id) {
        // The image data is decoded as a whole; null is returned if it is not a decodable image.
        byte[] data = bookEngine.getImageSource(id).data;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap;
    }

    /**
     * Start the text search by the {@link #bookEngine}
     * The search result can be get using {@link #getSearchResults()} to be marked later,
     * @param text the text to search
     * @return true, if search was performed without errors, otherwise false
     */
    public synchronized boolean findText(@NonNull String text) {
        boolean result = false;
        // An empty query is not sent to the engine and returns false.
        if (isOpened() && text.length() > 0) {
            result = bookEngine.findText(text) == 0;
            if (result) {
                lastSearchedText = text;
            } else {
                Log.e("OpenedBook", "Error while searching text");
            }
        }
        return result;
    }

    /**
     * Get the last search result from the {@link #bookEngine}
     * The search result can be get using {@link #getSearchResults()} only if the search was already performed using {@link #findText(String)}
     * @return the search result or null, if there is no search results
     */
    @Nullable
    public synchronized List<TextSearchResult> getSearchResults() {
        List<TextSearchResult> resultList = null;
        if (isOpened() && bookEngine.getFindTextResult() != null) {
            List<AlOneSearchResult> engineResults = bookEngine.getFindTextResult();
            resultList = new ArrayList<>(engineResults.size());
            for (AlOneSearchResult engineResult : engineResults) {
                resultList.add(new TextSearchResult(engineResult));
            }
        }
        return resultList;
    }

    public boolean isSearchResultsMarked() {
        // A non-empty last query means the engine still holds marked search results.
        return lastSearchedText.length() > 0;
    }

    @NonNull
    public String getLastSearchedText() {
        return lastSearchedText;
    }

    /**
     * Clears search result
     */
    public void clearSearchResults() {
        lastSearchedText = "";
        // Passing null to the engine clears its search results and markers.
        bookEngine.findText(null);
    }
}
