/*
 * Reads the server's reply to SHOW_SECURITY_FEATURE_INSTRUCTION. Jackson creates it through the
 * annotated constructor and sets Data.timeoutSeconds from the camel-case key timeoutSeconds. A
 * frame without that key leaves the value at 0, which getTimeoutSeconds returns unchanged.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * The server's answer to the command SHOW_SECURITY_FEATURE_INSTRUCTION. Its data carries how many seconds the security feature check may take; unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecurityFeatureShowFrontInstructionResponse extends WebSocketResponse<SecurityFeatureShowFrontInstructionResponse.Data> {

    @JsonCreator
    public SecurityFeatureShowFrontInstructionResponse(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("next_state") SessionState nextState, @JsonProperty("data") Data data) {
        // The incoming next_state becomes the superclass state, while command and version are set
        // here rather than read.
        super(id, Command.SHOW_SECURITY_FEATURE_INSTRUCTION, Version.getCurrent(), token, data, nextState);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        @JsonProperty(value = "timeoutSeconds")
        public int timeoutSeconds;

        public int getTimeoutSeconds() {
            return timeoutSeconds;
        }
    }
}
