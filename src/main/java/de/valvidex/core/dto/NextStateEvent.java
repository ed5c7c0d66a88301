package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

/**
 * Starts the step of a state with the state the session goes to after it.
 */
public class NextStateEvent extends ServiceInput<NextStateEvent.Payload> {

    public static class Payload {
        public final SessionState state;

        public Payload(SessionState state) {
            this.state = state;
        }
    }

    public NextStateEvent(SessionState state, SessionState nextState) {
        super(state, new Payload(nextState));
    }
}
