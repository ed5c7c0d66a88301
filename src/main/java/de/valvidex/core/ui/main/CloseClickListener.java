package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;

/**
 * Offers to cancel the session from the screen it belongs to (the document options, the intro).
 * It does nothing when the host is missing or is not an IDnowActivity.
 */
public class CloseClickListener implements View.OnClickListener {
    public final Fragment fragment;

    public CloseClickListener(Fragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity fragmentActivity = fragment.getActivity();
        if (fragmentActivity instanceof IDnowActivity) {
            IDnowActivity activity = (IDnowActivity) fragmentActivity;
            AbortDialogFragment.show(activity);
        }
    }
}
