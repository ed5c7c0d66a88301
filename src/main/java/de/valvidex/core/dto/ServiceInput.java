package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

/**
 * What the screen hands to the step of a session state, with the options that state takes.
 */
public class ServiceInput<T> {

    public SessionState state;
    public T options;

    public ServiceInput(SessionState state, T options) {
        this.state = state;
        this.options = options;
    }
}
