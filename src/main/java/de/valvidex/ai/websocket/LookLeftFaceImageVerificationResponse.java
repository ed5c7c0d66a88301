/*
 * Reads the server's reply to the look-left check into a typed response. Jackson uses the
 * annotated constructor, which supplies the command and the current version and forwards id,
 * token, next_state and data to WebSocketResponse. Callers then ask Data.getResult whether the
 * check passed.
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
 * The server's answer to the command LOOKLEFT_IMAGE_VERIFICATION. Its data carries whether the check passed; unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LookLeftFaceImageVerificationResponse extends WebSocketResponse<LookLeftFaceImageVerificationResponse.Data> {

    @JsonCreator
    public LookLeftFaceImageVerificationResponse(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("next_state") SessionState nextState, @JsonProperty("data") Data data) {
        super(id, Command.LOOKLEFT_IMAGE_VERIFICATION, Version.getCurrent(), token, data, nextState);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * A reply that omits result leaves this primitive at false, so a missing answer looks the
         * same as a failure.
         */
        @JsonProperty(value = "result")
        public boolean result;

        /**
         * Maps to the same property name result as the field, so Jackson does not emit the flag
         * twice.
         */
        public boolean getResult() {
            return result;
        }
    }
}
