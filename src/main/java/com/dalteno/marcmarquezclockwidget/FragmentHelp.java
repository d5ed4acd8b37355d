/*
 * Shows the help screen by inflating a fixed layout, keeping no state of its own.
 */
package com.dalteno.marcmarquezclockwidget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentHelp extends Fragment {

    public FragmentHelp() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False leaves attaching to the fragment manager, while the container still sizes the
        // layout's parameters.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
