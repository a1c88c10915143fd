/*
 * Deprecated fragment whose whole view is one TextView built in code, showing the stub string
 * centred; no layout is inflated, and the container is never used.
 */
package com.melnerel.books.gui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnerel.books.R;

@Deprecated
public class BestsellersFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater's context is used so the text picks up the host's theme.
        TextView tvStub = new TextView(inflater.getContext());
        tvStub.setText(R.string.stub);
        tvStub.setGravity(Gravity.CENTER);
        return tvStub;
    }
}
