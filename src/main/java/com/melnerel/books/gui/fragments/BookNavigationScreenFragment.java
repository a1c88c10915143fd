/*
 * Hosts the book navigation screen: a tab strip over a ViewPager whose pages are section fragments
 * for chapters, bookmarks and quotes of one book. onAttach takes the BookManager and UserSettings
 * from the App. onCreateView then binds the views and calls setupContent, which resolves the book
 * from the fragment arguments, reuses or opens it, builds the ordered section list and wires the
 * tabs adapter. Open success is processed in engBookGetMessage, which loads a blurred cover into
 * the background when the cover option is on. Section pages push item counts back into the tab
 * titles, and PageSelectionListener reports each selected section to statistics.
 */
package com.melnerel.books.gui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.gui.activities.IFullScreenSupportingActivity;
import com.melnerel.books.gui.adapters.BookNavigationTabsAdapter;
import com.melnerel.books.utils.ImageBlurringUtils;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the EngBookListener for open notifications; setupContent also calls engBookGetMessage
 * directly when the requested book is already open.
 */
public class BookNavigationScreenFragment extends Fragment implements EngBookListener {

    private static final String TAG = BookNavigationScreenFragment.class.getSimpleName();

    /**
     * Only the book id travels in the arguments; setupContent looks the BookInfo up again through
     * BookManager.getBookById, with -1 when the key is missing.
     */
    private static final String ARG_LONG_BOOK_ID = "book_id";
    private static final String ARG_BOOLEAN_USE_COVER_AS_BACKGROUND = "use_cover_as_background";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView backgroundImage;
    private RelativeLayout rootLayout;

    /**
     * Overwritten from the arguments in setupContent; when false, the cover image and shade views
     * are hidden and the root is plain white.
     */
    private boolean useCoverAsBackground = false;

    /**
     * Null until setupContent finds the book by id; on a successful OPENBOOK it is replaced with
     * the open book's own BookInfo.
     */
    @Nullable
    private BookInfo bookInfo;
    private Book currentBook;

    /**
     * One instance is kept so that onDetach removes exactly the listener that setupContent added
     * to the pager.
     */
    private final PageSelectionListener pageChangeListener = new PageSelectionListener();

    /**
     * Maps a pager position to its section in the same order given to the adapter; it starts
     * empty, so a selection before setup falls into the error-log branch.
     */
    private List<BookNavigationSectionFragment.SectionType> pageSectionTypes = new ArrayList<>();

    @Nullable
    private UserSettings userSettings;

    @Nullable
    private BookManager bookManager;

    /**
     * Stores the id rather than the BookInfo, so a recreated fragment rebuilds its state from the
     * BookManager.
     */
    public static BookNavigationScreenFragment newInstance(@NonNull BookInfo currentBookInfo, boolean useCoverAsBackground) {
        BookNavigationScreenFragment fragment = new BookNavigationScreenFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_LONG_BOOK_ID, currentBookInfo.getId());
        args.putBoolean(ARG_BOOLEAN_USE_COVER_AS_BACKGROUND, useCoverAsBackground);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_book_navigation_screen, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tabsNavigationPanels);
        viewPager = (ViewPager) view.findViewById(R.id.pagerNavigation);
        backgroundImage = (ImageView) view.findViewById(R.id.imgContentsBackground);
        rootLayout = (RelativeLayout) view.findViewById(R.id.layoutRoot);

        // Must run after the views above are bound and after onAttach has set bookManager and
        // userSettings, which setupContent uses without null checks.
        setupContent(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host activity or application is of the wrong type, instead
        // of failing later on a cast.
        if (!(context instanceof IFullScreenSupportingActivity)) {
            throw new RuntimeException(context.toString()
                    + " must implement IFullScreenSupportingActivity");
        }

        if (!(context.getApplicationContext() instanceof App)) {
            throw new RuntimeException(context.getApplicationContext().toString()
                    + " must be instance of App");
        }

        bookManager = ((App) context.getApplicationContext()).getBookManager();
        userSettings = ((App) context.getApplicationContext()).getUserSettings();
    }

    @Override
    public void onDetach() {
        // The pager is null if no view was ever created, so the listener removal is skipped.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the activity's action bar on every resume; the screen draws its own bar from
        // layoutActionBar in setupContent.
        hideActionBar();
    }

    private void setupContent(@NonNull View view) {
        View actionBar = view.findViewById(R.id.layoutActionBar);
        actionBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.action_bar_background_contents_screen));

        TextView tvBookTitle = (TextView) view.findViewById(R.id.tvActionBarTitle);
        // The title style comes from an integer resource passed as the Typeface style.
        tvBookTitle.setTypeface(null, getContext().getResources().getInteger(R.integer.action_bar_title_typeface));

        ImageView btnBackNavigation = (ImageView) view.findViewById(R.id.imgActionBarLeftButton);
        btnBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow reuses the activity's back handling to close this screen.
                getActivity().onBackPressed();
            }
        });

        Bundle fragmentArguments = getArguments();
        if (fragmentArguments != null) {
            useCoverAsBackground = fragmentArguments.getBoolean(ARG_BOOLEAN_USE_COVER_AS_BACKGROUND, false);
            // A missing id key gives -1, which goes to getBookById as is; bookInfo stays null when
            // nothing matches, and then no tabs or adapter are set up.
            bookInfo = bookManager.getBookById(getContext(), fragmentArguments.getLong(ARG_LONG_BOOK_ID, -1));
        }

        if (useCoverAsBackground) {
            // With the cover option, the root takes the user's saved background colour while the
            // blurred cover is loaded later into backgroundImage.
            rootLayout.setBackgroundColor(userSettings.loadBackgroundColor());
        } else {
            rootLayout.setBackgroundColor(Color.WHITE);
            backgroundImage.setVisibility(View.GONE);
            view.findViewById(R.id.viewShade).setVisibility(View.GONE);
        }

        if (bookInfo != null) {
            tvBookTitle.setText(bookInfo.getTitle());

            // If the manager's current book is open and has the same id, it is reused and handled
            // as opened at once; an open book with a different id is dropped so that the requested
            // one is opened below.
            currentBook = bookManager.getCurrentBook();
            if (currentBook != null && currentBook.isOpened()) {
                if (bookInfo.getId() == currentBook.getBookInfo().getId()) {
                    // Handle the already opened book right away
                    engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID.OPENBOOK, EngBookMyType.TAL_NOTIFY_RESULT.OK);
                } else {
                    // Set current book to null to open other book
                    currentBook = null;
                }
            }
            // If there is no current book
            if (currentBook == null) {
                try {
                    // openBook can return null or throw FileNotFoundException; both paths show a
                    // toast and log, leaving currentBook null, which later drops the chapters tab.
                    currentBook = bookManager.openBook(bookInfo);
                    if (currentBook == null) {
                        showError(getString(R.string.err_failed_to_open_book, bookInfo.getFilePath()));
                        Log.e(TAG, "Open book request failed for " + bookInfo.getFilePath());
                    }
                } catch (FileNotFoundException e) {
                    showError(getString(R.string.err_failed_to_open_book, bookInfo.getFilePath()));
                    Log.e(TAG, "Can't access file " + bookInfo.getFilePath());
                }
            }

            // The chapters tab is added only for an opened book with at least one chapter, while
            // bookmarks and quotes are always added. For example, a book with no chapters gives
            // [ST_BOOKMARKS, ST_QUOTES], so pager position 0 is bookmarks.
            final List<BookNavigationSectionFragment.SectionType> sectionTypes = new ArrayList<>();
            if (currentBook != null && currentBook.getChapters().size() > 0) {
                sectionTypes.add(BookNavigationSectionFragment.SectionType.ST_CHAPTERS);
            }

            sectionTypes.add(BookNavigationSectionFragment.SectionType.ST_BOOKMARKS);
            sectionTypes.add(BookNavigationSectionFragment.SectionType.ST_QUOTES);
            // Stored so that PageSelectionListener maps positions with the same list the adapter
            // receives.
            pageSectionTypes = sectionTypes;

            // Setup section items
            tabLayout.setupWithViewPager(viewPager);

            // The cast holds because sectionTypes was created as an ArrayList just above; the
            // adapter also gets the page title array and the book info.
            final BookNavigationTabsAdapter pagesAdapter = new BookNavigationTabsAdapter(getActivity().getSupportFragmentManager(), (ArrayList<BookNavigationSectionFragment.SectionType>) sectionTypes,
                    getContext().getResources().getStringArray(R.array.book_navigation_pages_titles), bookInfo);
            pagesAdapter.setItemsCountChangeObserver(new IItemCountChangeObserver() {
                @Override
                public void onItemsCountChanged(@NonNull BookNavigationSectionFragment.SectionType sectionType, int count) {
                    // Chapter counts are ignored; only the bookmarks and quotes tabs show a count.
                    // For instance, if bookmarks is at index 0 and reports 3, the tab reads
                    // "<title> (3)", and a count of 0 restores the plain title from getPageTitle.
                    if (sectionType != BookNavigationSectionFragment.SectionType.ST_CHAPTERS) {
                        int indexOfSection = sectionTypes.indexOf(sectionType);
                        // Guards against counts that arrive while the tab strip has fewer tabs
                        // than there are sections.
                        if (indexOfSection >= 0 && indexOfSection < tabLayout.getTabCount()) {
                            TabLayout.Tab updatedTab = tabLayout.getTabAt(indexOfSection);
                            if (updatedTab != null) {
                                if (count > 0) {
                                    updatedTab.setText(String.format(Locale.US, pagesAdapter.getPageTitle(indexOfSection).toString() + " (%d)", count));
                                } else {
                                    updatedTab.setText(pagesAdapter.getPageTitle(indexOfSection).toString());
                                }
                            }
                        }
                    }
                }
            });
            // With at most three sections, a limit of 3 keeps every page alive off screen, so
            // their count observers are not torn down when another tab is selected.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(pagesAdapter);
            // Added after the adapter is set and removed again in onDetach.
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    private void hideActionBar() {
        // getActivity is null when detached; the support bar is used for AppCompat hosts,
        // otherwise the framework bar.
        if (getActivity() != null) {
            if (getActivity() instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
            } else {
                android.app.ActionBar actionBar = getActivity().getActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
            }
        }
    }

    @UiThread
    private void showError(@NonNull String errorMsg) {
        Log.e(TAG, errorMsg);
        // After detach the context is null, so the toast is skipped but the message is still
        // logged.
        if (getContext() != null) {
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @UiThread
    private void loadCoverBackground() {
        // Tries the cover bytes embedded in the book first; empty bytes or a failed decode
        // (decodeByteArray returns null) leave bitmap null and fall through to loading
        // getCoverPage with Picasso.
        if (currentBook != null) {
            Bitmap bitmap = null;
            if (currentBook.getCoverImage() != null) {
                byte[] imageBytes = currentBook.getCoverImage();
                if (imageBytes.length != 0) {
                    bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    // applyBlurredBackground ignores a null bitmap, so a failed decode simply
                    // leads to the fallback below.
                    applyBlurredBackground(bitmap);
                }
            }

            if (bitmap == null) {
                if (currentBook.getBookInfo().getCoverPage() != null) {
                    Picasso.with(getContext()).load(currentBook.getBookInfo().getCoverPage()).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            applyBlurredBackground(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            showError("Failed to get book cover");
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
                } else {
                    // With no cover source at all, backgroundImage is made visible with whatever
                    // content the layout already gives it.
                    backgroundImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @UiThread
    private void applyBlurredBackground(Bitmap bitmap) {
        if (bitmap != null) {
            ImageBlurringUtils blurringUtils = new ImageBlurringUtils(getContext());
            // Blurs asynchronously with radius 25.0f; the callback sets the image only if the
            // result exists, is not recycled and the fragment still has a context, then fades it
            // in and keeps the final state with setFillAfter. Otherwise the image background
            // becomes transparent.
            blurringUtils.generateBlurredImageAsync(getActivity(), bitmap, 25.0f, bookInfo.getFilePath(), new ImageBlurringUtils.ICompleteListener() {
                @Override
                public void onCompete(@Nullable Bitmap result) {
                    if (result != null && !result.isRecycled()
                            && BookNavigationScreenFragment.this.getContext() != null) {
                        backgroundImage.setImageBitmap(result);
                        Animation animation= AnimationUtils.loadAnimation(BookNavigationScreenFragment.this.getContext(), android.R.anim.fade_in);
                        animation.setFillAfter(true);
                        backgroundImage.startAnimation(animation);
                    } else {
                        backgroundImage.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
        }
    }

    @Override
    public void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result) {
        Log.v(TAG, "msg: "+id+" => "+result);
        // Only OPENBOOK is handled; other ids are just logged. On success bookInfo is refreshed
        // from the open book before the optional cover load.
        switch (id) {
            case OPENBOOK:
                if (currentBook != null && currentBook.isOpened()) {
                    bookInfo = currentBook.getBookInfo();
                    if (useCoverAsBackground) {
                        loadCoverBackground();
                    }
                } else {
                    showError(String.format(Locale.getDefault(), "Failed to open book %s", bookInfo.getFilePath()));
                }
                break;
        }
    }

    /**
     * Reports the section shown on each page selection to StatisticsHelper; scroll callbacks are
     * ignored.
     */
    class PageSelectionListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            if (BookNavigationScreenFragment.this.getActivity() != null) {
                // The position is mapped through the tab order in pageSectionTypes. Positions
                // outside it are logged as unexpected.
                BookNavigationSectionFragment.SectionType pageType = position >= 0 && position < pageSectionTypes.size() ? pageSectionTypes.get(position) : null;
                if (pageType != null) {
                    String currentScreen = null;
                    switch (pageType) {
                        case ST_CHAPTERS:
                            // Each section maps to a fixed screen label string passed to
                            // logCurrentScreen.
                            currentScreen = "\u041e\u0433\u043b\u0430\u0432\u043b\u0435\u043d\u0438\u0435";
                            break;
                        case ST_BOOKMARKS:
                            currentScreen = "\u0417\u0430\u043a\u043b\u0430\u0434\u043a\u0438";
                            break;
                        case ST_QUOTES:
                            currentScreen = "\u0426\u0438\u0442\u0430\u0442\u044b";
                            break;
                    }
                    // Log current visible screen
                    new StatisticsHelper().logCurrentScreen(currentScreen);
                } else {
                    Log.e(TAG, "Unexpected navigation section page index!");
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
