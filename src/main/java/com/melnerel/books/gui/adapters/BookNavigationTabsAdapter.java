/*
 * Pager adapter that builds one section fragment per entry in sectionTypes through
 * BookNavigationSectionFactory, all for the same book. Each page that reports item-count changes
 * is recorded by position when it is instantiated and given the current observer. Setting the
 * observer forwards it to every recorded page, so the observer can be set before or after pages
 * exist.
 */
package com.melnerel.books.gui.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.gui.fragments.BookNavigationSectionFactory;
import com.melnerel.books.gui.fragments.BookNavigationSectionFragment;
import com.melnerel.books.gui.fragments.IItemCountChangeObservable;
import com.melnerel.books.gui.fragments.IItemCountChangeObserver;

import java.util.ArrayList;

public class BookNavigationTabsAdapter extends FragmentStatePagerAdapter implements IItemCountChangeObservable {

    @Nullable private IItemCountChangeObserver itemsCountChangeObserver;

    @NonNull
    private final SparseArrayCompat<IItemCountChangeObservable> observables = new SparseArrayCompat<>();

    private final BookNavigationSectionFactory sectionFactory = new BookNavigationSectionFactory();
    @NonNull
    private final ArrayList<BookNavigationSectionFragment.SectionType> sectionTypes;
    @NonNull
    private final String[] pageTitles;

    @NonNull
    private final BookInfo bookInfo;

    public BookNavigationTabsAdapter(
            @NonNull FragmentManager fm,
            @NonNull ArrayList<BookNavigationSectionFragment.SectionType> sectionTypes,
            @NonNull String[] pageTitles,
            @NonNull BookInfo bookInfo)
    {
        super(fm);

        this.sectionTypes = sectionTypes;
        this.pageTitles = pageTitles;
        this.bookInfo = bookInfo;
    }

    @Override
    public Fragment getItem(int position) {
        BookNavigationSectionFragment.SectionType type = sectionTypes.get(position);
        // A null section type yields no fragment.
        return type != null ? sectionFactory.createFragment(type, bookInfo) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The super call may return a restored fragment without calling getItem, so registering
        // here covers both new and restored pages.
        final Object item = super.instantiateItem(container, position);

        if (item instanceof IItemCountChangeObservable) {
            final IItemCountChangeObservable observable = (IItemCountChangeObservable) item;
            observables.put(position, observable);
            observable.setItemsCountChangeObserver(itemsCountChangeObserver);
        }

        return item;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        BookNavigationSectionFragment.SectionType type = sectionTypes.get(position);
        // Titles are indexed by the section type's ordinal, not the page position: with sections
        // [C, A], page 0 gets pageTitles[C.ordinal()]; out-of-range ordinals give null.
        return type != null && type.ordinal() < pageTitles.length ? pageTitles[type.ordinal()] : null;
    }

    @Override
    public int getCount() {
        return sectionTypes.size();
    }

    @Override
    public void setItemsCountChangeObserver(@Nullable IItemCountChangeObserver itemsCountChangeObserver) {
        // Stored for pages instantiated later, then passed to pages already recorded; a null
        // observer is forwarded as well.
        this.itemsCountChangeObserver = itemsCountChangeObserver;

        for (int i = 0; i < getCount(); i++) {
            IItemCountChangeObservable observable = observables.get(i);
            if (observable != null)
                observable.setItemsCountChangeObserver(itemsCountChangeObserver);
        }
    }

}
