package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

/**
 * Starts the step of a state some time after the screen asked for it; the flag tells whether the
 * state repeats.
 */
public class DelayedStateEvent extends ServiceInput<Boolean> {

    public DelayedStateEvent(SessionState state, boolean repeated) {
        super(state, repeated);
    }
}
