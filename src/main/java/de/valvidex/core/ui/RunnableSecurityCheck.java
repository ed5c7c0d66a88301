package de.valvidex.core.ui;

import de.valvidex.ai.websocket.SessionState;

/**
 * Runs the security feature check again after a failed one, once the capture step was closed and
 * tracking restarted; nothing happens when the session has moved on or a check is pending.
 */
public class RunnableSecurityCheck implements Runnable {

    public final IDnowActivity activity;

    public RunnableSecurityCheck(IDnowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SessionState state = activity.nextState;
        if (activity.isFinishing() || activity.securityCheckPending
                || (state != SessionState.FRONT_SECURITY_FEATURE && state != SessionState.BACK_SECURITY_FEATURE)) {
            return;
        }
        activity.resetStepState();
        activity.handleNextState(state);
    }
}
