/*
 * Shows a session message with OK and cancel buttons. show packs the state, texts and error flag
 * into arguments, and onCreateView reads them back. OK hides the dialog and calls continueSession,
 * which clears the activity's dialog flags and turns the camera back on. It then picks one way on:
 * restart the session, show the next queued message, or handle the current response.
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
 * A message of the session shown as a dialog: an error (a confirm message) or a user feedback.
 * OK goes on with the session, showing the next queued message or handling the step's result;
 * the second button offers to cancel the identification.
 */
public class FeedbackDialog extends Fragment implements View.OnClickListener {

    public SessionState sessionState;
    public boolean error;

    /**
     * The error flag is stored as a primitive boolean in the arguments.
     */
    public static void show(IDnowActivity activity, SessionState state, String message, String title, Boolean error) {
        Bundle args = new Bundle();
        args.putSerializable("session_state", state);
        args.putString("message_key", message);
        args.putString("title_key", title);
        args.putBoolean("is_error", error);
        UiHelper.openFragment(activity, FeedbackDialog.class, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.feedbackDialog, container, false);
        // Expects the arguments as show puts them; no default Bundle is used here.
        sessionState = (SessionState) getArguments().getSerializable("session_state");
        error = getArguments().getBoolean("is_error");
        TextView title = view.findViewById(ResourceIds.dialogTitle);
        TextView message = view.findViewById(ResourceIds.dialogMessage);
        TextView okButton = view.findViewById(ResourceIds.dialogButton);
        TextView cancelButton = view.findViewById(ResourceIds.dialogCancelButton);
        // The title and message are shown as given. Unlike the face dialog, they are not run
        // through LocalizedStrings.
        title.setText(getArguments().getString("title_key"));
        message.setText(getArguments().getString("message_key"));
        okButton.setText(LocalizedStrings.getOrDefault("idnow.platform.label.ok", "OK"));
        cancelButton.setText(LocalizedStrings.getString("idnow.platform.cancel.identification", "Cancel Identification"));
        IDnowCommonUtils.setFont(getContext(), title, "bold");
        IDnowCommonUtils.setFont(getContext(), message, "regular");
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbortDialogFragment.show((IDnowActivity) getActivity());
            }
        });
        // Logs the text actually shown, under a name that tells errors from feedback.
        Analytics2.logEventWithValue(error ? "Error dialog" : "Feedback dialog", message.getText().toString());
        return view;
    }

    @Override
    public void onClick(View v) {
        IDnowActivity activity = (IDnowActivity) getActivity();
        if (activity == null) {
            return;
        }
        // The dialog hides first, so that a next message continueSession opens comes after this
        // one is gone.
        UiHelper.hideFragment(activity, FeedbackDialog.class);
        continueSession(activity);
    }

    /**
     * Goes on after a message: a paused session starts again, else the next queued message shows,
     * else the result of the step is handled.
     */
    public static void continueSession(IDnowActivity activity) {
        // The flags and camera are reset on every path, before one of the three branches below is
        // chosen.
        activity.dialogShown = false;
        activity.feedbackShown = false;
        IDnowActivity.setErrorShown(activity, false);
        activity.cameraController.setEnabled(true);
        // A cancelled step wins over queued messages, and queued messages come before the step's
        // result. With no response and nothing queued, nothing more happens.
        if (activity.stepCancelled) {
            activity.startSession();
        } else if (activity.feedbackPresenter.hasPendingMessages()) {
            activity.feedbackPresenter.showNextMessage(true);
        } else if (activity.currentResponse != null) {
            activity.handleEndState(activity.currentResponse);
        }
    }
}
