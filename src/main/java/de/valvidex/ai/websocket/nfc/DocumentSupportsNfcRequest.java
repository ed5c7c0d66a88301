package de.valvidex.ai.websocket.nfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Tells whether the selected ID document supports NFC.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentSupportsNfcRequest extends WebSocketRequest<DocumentSupportsNfcRequest.Data> {

    /**
     * Creates a new DocumentSupportsNfcRequest instance.
     *
     * @param id    the id
     * @param token the token
     * @param state the session state
     * @param data  the data payload
     */
    @JsonCreator
    public DocumentSupportsNfcRequest(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("state") SessionState state, @JsonProperty("data") Data data) {
        // The command is always DOCUMENT_SUPPORTS_NFC with the current version. The session state
        // is read from the key state, as in the other requests.
        super(id, Command.DOCUMENT_SUPPORTS_NFC, Version.getCurrent(), token, data, state);
    }

    /**
     * The payload.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * This is a primitive boolean, so under Jackson's defaults an absent documentSupportsNfc
         * becomes false. That cannot be told apart from an explicit false.
         */
        @JsonProperty(value = "documentSupportsNfc")
        public final boolean documentSupportsNfc;

        /**
         * Creates a new Data instance.
         *
         * @param documentSupportsNfc whether the document supports NFC.
         */
        @JsonCreator
        public Data(@JsonProperty(value = "documentSupportsNfc") boolean documentSupportsNfc) {
            this.documentSupportsNfc = documentSupportsNfc;
        }

        /**
         * Returns information about the NFC support.
         *
         * @return "true" if the document supports NFC.
         */
        public boolean isDocumentSupportsNfc() {
            return documentSupportsNfc;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "documentSupportsNfc=" + documentSupportsNfc +
                    '}';
        }
    }
}
