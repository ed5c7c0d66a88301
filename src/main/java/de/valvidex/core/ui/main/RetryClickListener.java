package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics2;

/**
 * Retry on the feedback screen: the screen goes, capture is enabled again and the session starts
 * the step over from the last answer of the server.
 */
public class RetryClickListener implements View.OnClickListener {
    public final UserFeedbackFragment fragment;

    public RetryClickListener(UserFeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!(fragment.getActivity() instanceof IDnowActivity)) {
            return;
        }
        IDnowActivity activity = (IDnowActivity) fragment.getActivity();
        Analytics2.logEvent(Analytics2.retakeClickEvent(fragment.sessionState));
        UiHelper.hideFragment(activity, UserFeedbackFragment.class);
        // The next user feedback may open its screen again.
        activity.dialogShown = false;
        activity.feedbackShown = false;
        activity.cameraController.setEnabled(true);
        activity.startSession();
    }
}
