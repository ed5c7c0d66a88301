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
 * User needs to enter the mobile number
 * Location: Send OTP screen
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningInputMobileNumberRequest extends WebSocketRequest<EsigningInputMobileNumberRequest.Data> {

    /**
     * Creates a new EsigningInputMobileNumberRequest instance.
     *
     * @param id    the id
     * @param token the token
     * @param state the session state
     * @param data  the data payload
     */
    @JsonCreator
    public EsigningInputMobileNumberRequest(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("state") SessionState state, @JsonProperty("data") Data data) {
        // The command is always ESIGNING_INPUT_MOBILE_NUMBER, the same constant the response type
        // uses, and the version is always the current one.
        super(id, Command.ESIGNING_INPUT_MOBILE_NUMBER, Version.getCurrent(), token, data, state);
    }

    /**
     * The payload.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * The country code of the users mobile number
         */
        public final String countryCode;

        /**
         * The mobile number entered by the user
         */
        public final String mobileNumber;

        /**
         * Creates a new Data instance.
         *
         * @param countryCode   the country code of the users mobile number
         * @param mobileNumber  the mobile number entered by the user
         */
        @JsonCreator
        public Data(@JsonProperty("countryCode") String countryCode, @JsonProperty("mobileNumber") String mobileNumber) {
            // Country code and number are kept separate and stored unchecked: nulls, spaces or a
            // leading plus pass through unchanged. Whether the number is valid comes back in
            // EsigningInputMobileNumberResponse.
            this.countryCode = countryCode;
            this.mobileNumber = mobileNumber;
        }

        /**
         * Returns the country code.
         *
         * @return the country code
         */
        public String getCountryCode() {
            return countryCode;
        }

        /**
         * Returns the mobile number
         *
         * @return the mobile number
         */
        public String getMobileNumber() {
            return mobileNumber;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "countryCode='" + countryCode + '\'' +
                    ", mobileNumber='" + mobileNumber + '\'' +
                    '}';
        }
    }
}
