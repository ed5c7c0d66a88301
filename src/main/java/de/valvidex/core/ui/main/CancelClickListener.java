/*
 * View click handler for the user-feedback screen's cancel control: it opens the abort dialog over
 * the fragment's host activity and logs an analytics event whose name is derived from the
 * fragment's session state.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics2;

public class CancelClickListener implements View.OnClickListener {

    public final UserFeedbackFragment fragment;

    public CancelClickListener(UserFeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UserFeedbackFragment recoverFragment = this.fragment;
        IDnowActivity baseActivity = (IDnowActivity) recoverFragment.getActivity();

        AbortDialogFragment.show(baseActivity);
        Analytics2.logEvent(Analytics2.eventName(recoverFragment.sessionState));
    }
}
