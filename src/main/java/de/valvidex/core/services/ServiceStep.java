package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;

/**
 * One step of the session: start sends what the step's state asks of the server, onResult turns the
 * server's answer into the response the screen handles.
 */
public interface ServiceStep {

    void start(ServiceInput input);

    ServiceResponse onResult(WebSocketResponse response);
}
