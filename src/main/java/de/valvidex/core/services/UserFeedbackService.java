/*
 * Sends no request of its own: start only logs and records the session state, and onResult logs
 * completion and wraps the response it is given with that state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.UserFeedbackResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.util.Analytics2;

public class UserFeedbackService extends BaseService<UserFeedbackResponse> {

    public UserFeedbackService(NetworkCallback network) {
        super(network);
    }

    @Override
    public void start(ServiceInput input) {
        Analytics2.log("User Feedback started*");
        sessionState = input.state;
    }

    @Override
    public ServiceResponse<UserFeedbackResponse> onResult(WebSocketResponse response) {
        Analytics2.log("User Feedback finished*");
        return new ServiceResponse<>(
                sessionState,
                response
        );
    }

}
