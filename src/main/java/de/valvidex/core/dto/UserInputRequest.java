/*
 * Wraps the values the user entered as a step input for a session state, queued like any other
 * input.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;

import java.util.List;

/**
 * The values the user entered for a document's fields.
 */
public class UserInputRequest extends ServiceInput<UserInputRequest.Payload> {

    public static class Payload {
        public final List<UserInputResult> inputs;

        public Payload(List<UserInputResult> inputs) {
            this.inputs = inputs;
        }
    }

    /**
     * The state decides which registered step receives the list.
     */
    public UserInputRequest(SessionState state, List<UserInputResult> inputs) {
        super(state, new Payload(inputs));
    }
}
