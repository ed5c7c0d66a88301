/*
 * Pauses the session for a face-step feedback and stores its texts in the static lastArgs so that
 * the dialog can be opened again. The five-argument show stores the arguments and marks the
 * activity as paused. The one-argument show opens the fragment from lastArgs, and a retry clears
 * the activity's dialog flags before resuming the ident screen.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.ResourceIds;

/**
 * A user feedback of a face step (frontal, look left, look right). The session pauses while it
 * shows; "try again" resumes the ident screen (ResumeActivityRunnable), which runs the face step
 * again unless the pause outlasted the session timeout.
 */
public class FaceVerificationDialog extends Fragment implements View.OnClickListener {

    /**
     * True from show until the user closes the dialog.
     */
    public static boolean showing;
    /**
     * The texts of the last dialog, for showing it again.
     */
    public static Bundle lastArgs;

    /**
     * The title and message are localization keys: they are resolved in onCreateView, not here.
     */
    public static void show(IDnowActivity activity, SessionState state, String message, String title, int problemCount) {
        Bundle args = new Bundle();
        args.putSerializable("session_state", state);
        args.putString("message_key", message);
        args.putString("title_key", title);
        args.putInt("problem_count", problemCount);
        // Keeps the arguments statically so that show(activity) can rebuild the same dialog later.
        lastArgs = args;
        activity.pendingState = state;
        activity.sessionPaused = true;
        // The time the pause began, in milliseconds, against which the resume checks the session
        // timeout.
        activity.sessionTimeout.pausedAt = System.currentTimeMillis();
        // The stored arguments are opened through the other overload, so both paths share one way
        // in.
        show(activity);
    }

    public static void show(IDnowActivity activity) {
        // Set before the fragment opens, so the flag already holds while the fragment transaction
        // is pending.
        showing = true;
        // Each opening gets its own copy of lastArgs, so the fragment's arguments are separate
        // from the kept bundle.
        UiHelper.openFragment(activity, FaceVerificationDialog.class, lastArgs == null ? null : new Bundle(lastArgs));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.feedbackDialog, container, false);
        // With no arguments, an empty Bundle stands in, so the reads below return defaults instead
        // of failing on a null Bundle.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView title = view.findViewById(ResourceIds.dialogTitle);
        TextView message = view.findViewById(ResourceIds.dialogMessage);
        TextView retryButton = view.findViewById(ResourceIds.dialogButton);
        TextView cancelButton = view.findViewById(ResourceIds.dialogCancelButton);
        // The keys from the arguments are localized when the view is built, so the texts follow
        // the current strings.
        title.setText(LocalizedStrings.localize(args.getString("title_key")));
        message.setText(LocalizedStrings.localize(args.getString("message_key")));
        retryButton.setText(LocalizedStrings.getString("idnow.platform.retry", "Retry"));
        cancelButton.setText(LocalizedStrings.getString("idnow.platform.cancel.identification", "Cancel Identification"));
        IDnowCommonUtils.setFont(getContext(), title, "bold");
        IDnowCommonUtils.setFont(getContext(), message, "regular");
        retryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the abort dialog and leaves this dialog in place under it.
                AbortDialogFragment.show((IDnowActivity) getActivity());
            }
        });
        // For example, with a problem count of 2 the event is "Face feedback (2)", and the message
        // key is its value.
        Analytics2.logEventWithValue("Face feedback (" + args.getInt("problem_count") + ")",
                args.getString("message_key"));
        return view;
    }

    @Override
    public void onClick(View v) {
        IDnowActivity activity = (IDnowActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Both activity flags are cleared before the fragment hides and the session resumes.
        activity.dialogShown = false;
        activity.feedbackShown = false;
        UiHelper.hideFragment(activity, FaceVerificationDialog.class);
        new ResumeActivityRunnable(this).run();
        // Cleared only after the resume has run.
        showing = false;
    }
}
