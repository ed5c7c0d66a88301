/*
 * Sends whether the user accepted a captured document image, and for which side, under the command
 * DOCUMENT_IMAGE_CONFIRMATION. RequestFactory.createDocumentImageConfirmationRequest builds it.
 * Both data fields are primitives, so every frame carries a definite confirmed flag and a side
 * number.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * A request with the command DOCUMENT_IMAGE_CONFIRMATION. Unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentImageConfirmationRequest extends WebSocketRequest<DocumentImageConfirmationRequest.Data> {

    @JsonCreator
    public DocumentImageConfirmationRequest(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("state") SessionState state, @JsonProperty("data") Data data) {
        // Command and version come from this constructor, and the state comes from the caller.
        super(id, Command.DOCUMENT_IMAGE_CONFIRMATION, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        @JsonProperty(value = "confirmed")
        public final boolean confirmed;
        @JsonProperty(value = "side")
        public final int side;

        @JsonCreator
        public Data(@JsonProperty(value = "confirmed") boolean confirmed, @JsonProperty(value = "side") int side) {
            this.confirmed = confirmed;
            // The side is stored with no range check, so any int, including a negative one, is
            // kept as given.
            this.side = side;
        }
    }
}
