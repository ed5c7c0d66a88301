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
 * Sending the received OTP to proceed on the server
 * Location: Enter OTP screen
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningEnterOtpRequest extends WebSocketRequest<EsigningEnterOtpRequest.Data> {

    /**
     * Creates a new EsigningEnterOtpRequest instance.
     *
     * @param id    the id
     * @param token the token
     * @param state the session state
     * @param data  the data payload
     */
    public EsigningEnterOtpRequest(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("state") SessionState state, @JsonProperty("data") Data data) {
        // The command is always ESIGNING_ENTER_OTP. The base constructor expects token, data,
        // state in that order, which differs from this signature, so keep the mapping when
        // editing.
        super(id, Command.ESIGNING_ENTER_OTP, Version.getCurrent(), token, data, state);
    }

    /**
     * The payload.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * The OTP which is entered by the user
         */
        public final String otpCode;

        /**
         * Creates a new Data instance.
         *
         * @param otpCode the received OTP
         */
        @JsonCreator
        public Data(@JsonProperty("otpCode") String otpCode) {
            // Stored exactly as given: null, empty codes and surrounding spaces are not rejected
            // or trimmed here. As a String, a code such as 000123 keeps its leading zeros.
            this.otpCode = otpCode;
        }

        /**
         * Returns the OTP code entered by the user
         *
         * @return the otp code
         */
        public String getOtpCode() {
            return otpCode;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "otpCode='" + otpCode + '\'' +
                    '}';
        }
    }
}
