package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * The server's answer to a step, with the state the step was started in.
 */
public class ServiceResponse<R extends WebSocketResponse<?>> {

    public SessionState state;
    public WebSocketResponse response;

    public ServiceResponse(SessionState state, WebSocketResponse response) {
        this.state = state;
        this.response = response;
    }
}
