/*
 * Decodes the server's reply to START_DOCUMENT_COMPONENT into a response whose Data holds the
 * document type, two ratios and the UserInputField entries that make up the data form. Jackson
 * calls the annotated constructor for the header and then fills Data's public fields directly,
 * since Data declares no constructor of its own.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * The server's answer to the command START_DOCUMENT_COMPONENT. Its data carries the kind of document, its width and height ratios and the fields of its data form; unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartDocumentComponentResponse extends WebSocketResponse<StartDocumentComponentResponse.Data> {

    @JsonCreator
    public StartDocumentComponentResponse(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("next_state") SessionState nextState, @JsonProperty("data") Data data) {
        super(id, Command.START_DOCUMENT_COMPONENT, Version.getCurrent(), token, data, nextState);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        @JsonProperty(value = "documentType")
        public String documentType;

        /**
         * Held as a primitive double, so a frame without widthRatio leaves it at 0.0 rather than
         * null; the same holds for heightRatio.
         */
        @JsonProperty(value = "widthRatio")
        public double widthRatio;

        @JsonProperty(value = "heightRatio")
        public double heightRatio;

        /**
         * Stays null when the frame has no userInputFields key, so code that iterates it has to
         * check for null first.
         */
        @JsonProperty(value = "userInputFields")
        public List<UserInputField> userInputFields;

        public String getDocumentType() {
            return documentType;
        }

        public double getWidthRatio() {
            return widthRatio;
        }

        public double getHeightRatio() {
            return heightRatio;
        }

        public List<UserInputField> getUserInputFields() {
            return userInputFields;
        }
    }
}
