package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Sent once the user gave consent on the consent screen, asking the server to proceed and send the OTP SMS.
 * Location: On the Consent screen
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningConsentScreenAndSendOtpSmsRequest extends
        WebSocketRequest<EsigningConsentScreenAndSendOtpSmsRequest.Data> {

    /**
     * Creates a new EsigningConsentScreenAndSendOtpSmsRequest instance.
     *
     * @param id    the id
     * @param token the token
     * @param state the session state
     * @param data  the data payload
     */
    public EsigningConsentScreenAndSendOtpSmsRequest(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("state") SessionState state, @JsonProperty("data") Data data) {
        // Command and version are never read from the JSON. The command is always
        // ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS and the version is whatever
        // Version.getCurrent() returns. The base constructor takes token before data and state
        // last, unlike this signature's order.
        super(id, Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS, Version.getCurrent(), token, data, state);
    }

    /**
     * The payload.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * This is a primitive boolean, so when confirm is absent, Jackson's default settings yield
         * false, which reads as no consent.
         */
        @JsonProperty(value = "confirm")
        public final boolean confirm;

        /**
         * Creates a new Data instance.
         *
         * @param confirm user consent
         */
        @JsonCreator
        public Data(@JsonProperty(value = "confirm") boolean confirm) {
            this.confirm = confirm;
        }

        /**
         * Returns the user consent.
         *
         * @return "true" means the user gave consent
         */
        public boolean isConfirm() {
            return confirm;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "confirm=" + confirm +
                    '}';
        }
    }
}
