/*
 * Receives what the server read from a document under the command OCR. Jackson builds the outer
 * response through the annotated constructor and fills Data's public fields directly. The
 * ocrResults field is a list of OcrResult entries, each holding one field type and its text.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * The server's answer to the command OCR. Its data carries the fields read from the document, the document number and whether the reading succeeded; unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OcrResponse extends WebSocketResponse<OcrResponse.Data> {

    @JsonCreator
    public OcrResponse(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("next_state") SessionState nextState, @JsonProperty("data") Data data) {
        super(id, Command.OCR, Version.getCurrent(), token, data, nextState);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * Null when the reply has no ocrResults key, so callers of getOcrResults must handle null
         * as well as an empty list.
         */
        @JsonProperty(value = "ocrResults")
        public List<OcrResult> ocrResults;
        @JsonProperty(value = "documentNumber")
        public String documentNumber;
        /**
         * Stays false when the key is missing. The getter isOcrSuccess maps to the same name
         * ocrSuccess, so Jackson emits the flag only once.
         */
        @JsonProperty(value = "ocrSuccess")
        public boolean ocrSuccess;

        public List<OcrResult> getOcrResults() {
            return ocrResults;
        }

        public String getDocumentNumber() {
            return documentNumber;
        }

        public boolean isOcrSuccess() {
            return ocrSuccess;
        }
    }
}
