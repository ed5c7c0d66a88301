/*
 * Click handler for the user feedback screen's close control: it shows the abort dialog on the
 * host activity, then logs an analytics event named after the fragment's session state.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics2;

public class CloseClickListener2 implements View.OnClickListener {
    public final UserFeedbackFragment fragment;

    public CloseClickListener2(final UserFeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        final IDnowActivity activity = (IDnowActivity) fragment.getActivity();
        AbortDialogFragment.show(activity);
        Analytics2.logEvent(Analytics2.stateEventName(this.fragment.sessionState));
    }
}
