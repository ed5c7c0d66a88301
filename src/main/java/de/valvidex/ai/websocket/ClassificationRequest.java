/*
 * Builds the client's CLASSIFICATION message. The constructor fixes the command and the current
 * version, so only id, token, state and data come from the caller or from JSON. Data carries the
 * image bytes and the document's corners, plus a documentType that is set after construction.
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
 * A request with the command CLASSIFICATION. Unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClassificationRequest extends WebSocketRequest<ClassificationRequest.Data> {

    @JsonCreator
    public ClassificationRequest(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("state") SessionState state, @JsonProperty("data") Data data) {
        // Version is not a constructor parameter, so a message built here, including one parsed
        // from JSON, carries Version.getCurrent().
        super(id, Command.CLASSIFICATION, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * Jackson writes a byte array as a base64 string in JSON.
         */
        @JsonProperty(value = "image")
        public final byte[] image;
        @JsonProperty(value = "corners")
        public final Corners corners;
        /** The document the user picked by hand, sent in a sub classification; null otherwise. */
        @JsonProperty(value = "documentType")
        public DocumentType documentType;

        /**
         * Only image and corners are creator parameters. Jackson sets documentType through its
         * field after construction, so JSON without it leaves the field null.
         */
        @JsonCreator
        public Data(@JsonProperty(value = "image") byte[] image, @JsonProperty(value = "corners") Corners corners) {
            this.image = image;
            this.corners = corners;
        }
    }
}
