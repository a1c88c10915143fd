/*
 * Ties a DialogFragment's lifecycle to a lazily created MvpDelegate. The delegate is attached in
 * onResume, detached on state save, stop and view destruction, and destroyed only when the
 * fragment is really leaving. stateSaved is set in onSaveInstanceState and cleared in onResume.
 * onDestroy uses it to tell recreation after saved state apart from real removal, so presenters
 * are kept across recreation.
 */
package com.melnerel.books.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.arellomobile.mvp.MvpDelegate;

/**
 * DialogFragment that drives an {@link MvpDelegate} through its lifecycle.
 */
public class MvpAppCompatDialogFragment extends DialogFragment {
    private MvpDelegate<? extends MvpAppCompatDialogFragment> mvpDelegate;
    private boolean stateSaved;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
        getMvpDelegate().onAttach();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
        getMvpDelegate().onSaveInstanceState(outState);
        // Detaches right after saving, so once state is saved the views receive no more presenter
        // commands.
        getMvpDelegate().onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        getMvpDelegate().onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getMvpDelegate().onDetach();
        getMvpDelegate().onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        boolean anyParentBeingRemoved = false;

        //на случай, к примеру, смены ориентации
        if (stateSaved) {
            stateSaved = false;
        } else {
            Fragment parent = getParentFragment();
            // Walks up the whole parent chain and stops at the first ancestor being removed, since
            // that ends this fragment for good as well.
            while (!anyParentBeingRemoved && parent != null) {
                anyParentBeingRemoved = parent.isRemoving();
                parent = parent.getParentFragment();
            }
            // The delegate is destroyed only on a real exit: this fragment is removed, an ancestor
            // is removed, or the activity is finishing.
            if (isRemoving() || anyParentBeingRemoved || getActivity().isFinishing()) {
                getMvpDelegate().onDestroy();
            }
        }
    }

    /**
     * Created on the first call, so every lifecycle method shares the same instance.
     */
    public MvpDelegate getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new MvpDelegate<>(this);
        }

        return mvpDelegate;
    }
}
