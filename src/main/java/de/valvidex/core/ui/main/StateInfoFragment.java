/*
 * Reuses FinishFragment's end screen and adds the session state that show packs into the
 * arguments. onCreateView logs that state and replaces the title only for ABORTED; any other state
 * keeps the parent's title.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.LocalizedStrings;

/**
 * The end screen of a state the session reached on its own, such as a session the server aborted.
 */
public class StateInfoFragment extends FinishFragment {

    public static void show(BaseActivity activity, SessionState state) {
        Bundle args = new Bundle();
        // This key must match the one read in onCreateView.
        args.putSerializable("session_state", state);
        UiHelper.openFragment(activity, StateInfoFragment.class, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the view first, so titleView can be changed afterwards.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments exist only when the fragment was opened through show.
        SessionState state = (SessionState) getArguments().getSerializable("session_state");
        Analytics2.logMessage("State info shown: " + state);
        if (state == SessionState.ABORTED) {
            titleView.setText(LocalizedStrings.getOrDefault("idnow.platform.aborted.title", "Identification aborted"));
        }
        return view;
    }
}
