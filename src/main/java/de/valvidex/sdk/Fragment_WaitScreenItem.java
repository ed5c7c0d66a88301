/*
 * Builds one wait page from a position kept in its arguments rather than in a field, so the
 * fragment manager can recreate the page with the same content. newInstance is the way to create
 * it, because onCreateView needs those arguments.
 */
package de.valvidex.sdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.sdk.util.Enum_WaitScreens;

/**
 * One page of the wait screens: the title and text of the Enum_WaitScreens constant at its index.
 */
public class Fragment_WaitScreenItem extends Fragment {
    private static final String ARG_POSITION = "position";

    public static Fragment_WaitScreenItem newInstance(int position) {
        Fragment_WaitScreenItem fragment = new Fragment_WaitScreenItem();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.idnow_wait_screen_item, container, false);
        // The position indexes Enum_WaitScreens.values() in declaration order: 0 gives DOCUMENT
        // and 2 gives QUIET. An index above 2 throws ArrayIndexOutOfBoundsException, and missing
        // arguments make requireArguments throw.
        Enum_WaitScreens screen = Enum_WaitScreens.values()[requireArguments().getInt(ARG_POSITION)];
        ((TextView) view.findViewById(R.id.wait_screen_title)).setText(screen.title);
        ((TextView) view.findViewById(R.id.wait_screen_text)).setText(screen.text);
        return view;
    }
}
