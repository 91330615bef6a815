/*
 * Builds the bookmarks section's empty state in code, with no layout file: one centred TextView
 * with fixed vertical padding, returned directly as the fragment's root view.
 */
package com.torvelor.newspaper.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Empty state of the bookmarks section.
 */
public class NoBookmarkFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView v = new TextView(getContext());
        v.setGravity(Gravity.CENTER);
        // setPadding takes raw pixels, not dp, so the 48 px gap looks smaller on dense screens.
        v.setPadding(0, 48, 0, 48);
        v.setText("No bookmarks yet");
        return v;
    }
}
