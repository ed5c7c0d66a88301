/*
 * Carries one yes-or-no confirmation to the server. The caller builds Data with the flag, and the
 * constructor ties it to id, token and state. The constructor also fixes the command to
 * OCR_CONFIRMATION and the version from Version.getCurrent().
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
 * A request with the command OCR_CONFIRMATION. Unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OcrConfirmationRequest extends WebSocketRequest<OcrConfirmationRequest.Data> {

    @JsonCreator
    public OcrConfirmationRequest(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("state") SessionState state, @JsonProperty("data") Data data) {
        super(id, Command.OCR_CONFIRMATION, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * Final, so the flag cannot change once built; Jackson must set it through the annotated
         * Data constructor, not through the field.
         */
        @JsonProperty(value = "confirmed")
        public final boolean confirmed;

        @JsonCreator
        public Data(@JsonProperty(value = "confirmed") boolean confirmed) {
            this.confirmed = confirmed;
        }
    }
}
