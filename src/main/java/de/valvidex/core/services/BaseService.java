/*
 * Abstract base for server-backed steps: it keeps the NetworkCallback given to its constructor and
 * a SessionState that subclasses set in start, and its default onResult pairs that state with the
 * server response.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.network.NetworkCallback;

public abstract class BaseService<Response extends WebSocketResponse<?>> implements ServiceStep {

    public NetworkCallback network;
    public SessionState sessionState;

    public BaseService(NetworkCallback network) {
        this.network = network;
    }

    @Override
    public ServiceResponse<Response> onResult(WebSocketResponse response) {
        return new ServiceResponse<>(
                sessionState,
                response
        );
    }
}
