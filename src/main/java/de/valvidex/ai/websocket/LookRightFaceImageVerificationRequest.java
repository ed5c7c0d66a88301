/*
 * Sends the face picture for the look-right check. Data.image is filled by the caller or Jackson,
 * and the constructor joins it with id, token and state. The constructor fixes the command to
 * LOOKRIGHT_IMAGE_VERIFICATION and takes the version from Version.getCurrent().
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
 * A request with the command LOOKRIGHT_IMAGE_VERIFICATION. Its data carries the camera's picture of the face (JPEG); unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LookRightFaceImageVerificationRequest extends WebSocketRequest<LookRightFaceImageVerificationRequest.Data> {

    @JsonCreator
    public LookRightFaceImageVerificationRequest(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("state") SessionState state, @JsonProperty("data") Data data) {
        // Whatever input built this object, the command handed up is LOOKRIGHT_IMAGE_VERIFICATION.
        super(id, Command.LOOKRIGHT_IMAGE_VERIFICATION, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * Sent as base64 text by Jackson and decoded back to bytes on reading; left null if the
         * key is absent.
         */
        @JsonProperty(value = "image")
        public byte[] image;
    }
}
