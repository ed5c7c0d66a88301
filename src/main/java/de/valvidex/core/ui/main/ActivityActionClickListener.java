/*
 * Click handler for a StatusFragment button: when the fragment's host activity is an
 * IDnowActivity, it passes that activity to NavigationHelper.performAction; any other or missing
 * host makes the click do nothing.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;

public class ActivityActionClickListener implements View.OnClickListener {

    public final StatusFragment fragment;

    public ActivityActionClickListener(StatusFragment statusFragment) {
        fragment = statusFragment;
    }

    @Override
    public void onClick(View v) {
        androidx.fragment.app.FragmentActivity activity = fragment.getActivity();
        if (activity instanceof IDnowActivity) {
            NavigationHelper.performAction((IDnowActivity) activity);
        }
    }
}
