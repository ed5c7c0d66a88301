/*
 * Carries the face SDK's liveness output to the server under the command JALVOLIA_LIVENESS. The
 * caller or Jackson fills Data's two strings. The constructor attaches Data to id, token and
 * state, while fixing the command and the version from Version.getCurrent().
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * A request with the command JALVOLIA_LIVENESS. Its data carries the face SDK's face map and audit trail (base64); unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JalvoLiaLivenessRequest extends WebSocketRequest<JalvoLiaLivenessRequest.Data> {

    @JsonCreator
    public JalvoLiaLivenessRequest(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("state") SessionState state, @JsonProperty("data") Data data) {
        super(id, Command.JALVOLIA_LIVENESS, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * Held as already-encoded text, so Jackson sends it unchanged instead of base64-encoding
         * it the way it does the byte-array images of the other requests. The JSON keys here are
         * snake case.
         */
        @JsonProperty(value = "face_map")
        public String faceMap;
        @JsonProperty(value = "audit_trail")
        public String auditTrail;
    }
}
