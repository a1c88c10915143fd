/*
 * Pages between two settings fragments: view settings at position 0 and control settings at
 * position 1, titled from the supplied array. FragmentStatePagerAdapter can hand back an existing
 * fragment without calling getItem. So instantiateItem caches whatever fragment it yields, keyed
 * by position, whenever that fragment implements ISettingsChildFragment. onSettingsPanelClosed and
 * onSettingsPanelRevealed forward those panel events to each cached fragment.
 */
package com.melnerel.books.gui.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.melnerel.books.gui.fragments.ISettingsChildFragment;
import com.melnerel.books.gui.fragments.ReaderControlSettingsFragment;
import com.melnerel.books.gui.fragments.ReaderViewSettingsFragment;

public class SettingsTabsAdapter extends FragmentStatePagerAdapter {

    @NonNull
    private final String[] titles;
    @NonNull
    private final SparseArrayCompat<ISettingsChildFragment> fragmentCache;

    public SettingsTabsAdapter(@NonNull final FragmentManager fm, @NonNull final String[] titles) {
        super(fm);

        fragmentCache = new SparseArrayCompat<>(2);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment fragment;

        switch(position) {
            case 0:
                fragment = new ReaderViewSettingsFragment();
                break;
            case 1:
                fragment = new ReaderControlSettingsFragment();
                break;
            // Not reached while getCount returns 2.
            default:
                fragment = null;
        }

        return fragment;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);

        if(object instanceof ISettingsChildFragment) {
            // The cache is filled here and not in getItem, so fragments restored by the
            // FragmentManager are cached too.
            fragmentCache.put(position, (ISettingsChildFragment)object);
        }

        return object;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // A titles array shorter than the page count leaves the remaining tabs with a null title.
        if(titles.length > position)
            return titles[position];

        return null;
    }

    public void onSettingsPanelClosed() {
        // The bound of 2 matches getCount; positions with no cached fragment are skipped.
        for(int i = 0; i < 2; i++) {
            final ISettingsChildFragment fragment = fragmentCache.get(i);

            if(fragment != null)
                fragment.onSettingsPanelClosed();
        }
    }

    public void onSettingsPanelRevealed() {
        // Same walk as onSettingsPanelClosed, forwarding the reveal event.
        for(int i = 0; i < 2; i++) {
            final ISettingsChildFragment fragment = fragmentCache.get(i);

            if(fragment != null)
                fragment.onSettingsPanelRevealed();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
