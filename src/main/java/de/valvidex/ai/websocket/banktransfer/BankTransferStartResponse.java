/*
 * Models the server reply that starts a bank transfer: it carries the session state to move to and
 * a Data payload holding a URL for a web view. The command is fixed to BANKTRANSFER_START and the
 * version comes from Version, so neither is read from the JSON.
 */
package de.valvidex.ai.websocket.banktransfer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BankTransferStartResponse extends WebSocketResponse<BankTransferStartResponse.Data> {
    /**
     * The state argument is bound to the JSON key next_state, not state as in
     * BankTransferEndRequest.
     */
    public BankTransferStartResponse(@JsonProperty(value = "id") int id,
                                 @JsonProperty(value = "token") String token,
                                 @JsonProperty(value = "next_state") SessionState state,
                                 @JsonProperty(value = "data") Data data) {
        super(id, Command.BANKTRANSFER_START, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * Passed through as received; it is null when the key is absent from the JSON.
         */
        @JsonProperty(value = "webViewUrl")
        public final String webViewUrl;

        @Override
        public String toString() {
            return "Data{" +
				    "webViewUrl='" + webViewUrl + '\'' +
				    '}';
        }

        @JsonCreator
        public Data(@JsonProperty(value = "webViewUrl") String webViewUrl) {
            this.webViewUrl = webViewUrl;
        }

        public String getWebViewUrl() {
            return webViewUrl;
        }
    }
}
