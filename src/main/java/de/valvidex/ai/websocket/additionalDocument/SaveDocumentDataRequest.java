/*
 * Builds the frame that sends the user's entered document values to the server, each value paired
 * with its field type in Data.inputs.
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

import java.util.List;

/**
 * A request with the command SUBMIT_DOCUMENT_DATA_INPUT. Unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaveDocumentDataRequest extends WebSocketRequest<SaveDocumentDataRequest.Data> {

    /**
     * Jackson also builds instances through this constructor; the command is fixed and the version
     * comes from Version.getCurrent(), so neither is taken from the caller or from the frame's
     * keys.
     */
    @JsonCreator
    public SaveDocumentDataRequest(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("state") SessionState state, @JsonProperty("data") Data data) {
        super(id, Command.SUBMIT_DOCUMENT_DATA_INPUT, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        @JsonProperty(value = "inputs")
        public final List<UserInputResult> inputs;

        @JsonCreator
        public Data(@JsonProperty(value = "inputs") List<UserInputResult> inputs) {
            // The list is stored as given: a null list stays null, and an empty list is written as
            // an empty inputs array.
            this.inputs = inputs;
        }
    }
}
