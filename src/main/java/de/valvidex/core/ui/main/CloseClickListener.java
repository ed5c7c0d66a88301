package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;

/**
 * Cancels the session from the document options screen. It does nothing when the host is missing
 * or is not an IDnowActivity.
 */
public class CloseClickListener implements View.OnClickListener {
    public final DocumentOptionsFragment fragment;

    public CloseClickListener(DocumentOptionsFragment f) {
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
