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
 * Requests the NFC data verification for the given readIdSessionId.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NfcDataVerificationRequest extends WebSocketRequest<NfcDataVerificationRequest.Data> {

    /**
     * Creates a new NfcDataVerificationRequest instance.
     *
     * @param id    the id
     * @param token the token
     * @param state the session state
     * @param data  the data payload
     */
    @JsonCreator
    public NfcDataVerificationRequest(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("state") SessionState state, @JsonProperty("data") Data data) {
        // The command is always NFC_DATA_VERIFICATION with the current version. The state is read
        // from the key state.
        super(id, Command.NFC_DATA_VERIFICATION, Version.getCurrent(), token, data, state);
    }

    /**
     * The payload.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * The session ID of the NFC reading session.
         */
        @JsonProperty(value = "readIdSessionId")
        public final String readIdSessionId;

        /**
         * Creates a new Data instance.
         *
         * @param readIdSessionId the session ID of the NFC reading session.
         */
        @JsonCreator
        public Data(@JsonProperty(value = "readIdSessionId") String readIdSessionId) {
            // Stored unchecked, so a null or empty readIdSessionId is passed on as is. It names
            // the NFC reading session whose data is to be verified.
            this.readIdSessionId = readIdSessionId;
        }

        /**
         * Returns the session ID of the NFC reading session.
         *
         * @return the read Id Session id.
         */
        public String getReadIdSessionId() {
            return readIdSessionId;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "readIdSessionId='" + readIdSessionId + '\'' +
                    '}';
        }
    }
}
