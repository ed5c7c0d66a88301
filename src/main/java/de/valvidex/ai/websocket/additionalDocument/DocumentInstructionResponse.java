package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * The server's answer to the command SHOW_DOCUMENT_INSTRUCTION. Its data carries no field that the client reads or sets; unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentInstructionResponse extends WebSocketResponse<DocumentInstructionResponse.Data> {

    @JsonCreator
    public DocumentInstructionResponse(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("next_state") SessionState nextState, @JsonProperty("data") Data data) {
        super(id, Command.SHOW_DOCUMENT_INSTRUCTION, Version.getCurrent(), token, data, nextState);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
    }
}
