package de.valvidex.ai.websocket.nfc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * Carries an OAUTH token generated within the session.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenerateOauthTokenResponse extends WebSocketResponse<GenerateOauthTokenResponse.Data> {

    /**
     * Creates a new GenerateOauthTokenResponse instance.
     *
     * @param id        the id
     * @param token     the token
     * @param nextState the next state
     * @param data      the data payload
     */
    @JsonCreator
    public GenerateOauthTokenResponse(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("next_state") SessionState nextState, @JsonProperty("data") Data data) {
        // This token is the one at the top level of the message. It is separate from the OAuth
        // token carried inside data.
        super(id, Command.GENERATE_OAUTH_TOKEN, Version.getCurrent(), token, data, nextState);
    }

    /**
     * The payload.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * oauth token
         */
        @JsonProperty(value = "token")
        public final String token;

        /**
         * Creates the payload.
         *
         * @param token the oauth token
         */
        @JsonCreator
        public Data(@JsonProperty(value = "token") String token) {
            // Both values use the JSON key token but at different nesting levels; this one lives
            // under data. A null token is stored as given.
            this.token = token;
        }

        /**
         * Returns the oauth token
         *
         * @return the oauth token
         */
        public String getToken() {
            return token;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "token='" + token + '\'' +
                    '}';
        }
    }
}
