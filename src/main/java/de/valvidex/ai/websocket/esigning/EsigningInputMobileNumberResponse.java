package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * The server sends back the result of the mobile number validation to the mobile application.
 * <p>
 * Location: Send OTP screen
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningInputMobileNumberResponse extends
        WebSocketResponse<EsigningInputMobileNumberResponse.Data> {

    /**
     * Creates a new EsigningInputMobileNumberResponse instance.
     *
     * @param id        the id
     * @param token     the token
     * @param nextState the next state
     * @param data      the data payload
     */
    @JsonCreator
    public EsigningInputMobileNumberResponse(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("next_state") SessionState nextState, @JsonProperty("data") Data data) {
        // Shares the ESIGNING_INPUT_MOBILE_NUMBER command with the request. The state is read from
        // next_state.
        super(id, Command.ESIGNING_INPUT_MOBILE_NUMBER, Version.getCurrent(), token, data, nextState);
    }

    /**
     * The payload.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * Whether the entered mobile number is valid
         */
        public final Boolean validNumber;

        /**
         * Creates the response for the Mobile Number Validation.
         *
         * @param validNumber whether the entered mobile number is valid
         */
        @JsonCreator
        public Data(@JsonProperty("validNumber") Boolean validNumber) {
            // The field is a boxed Boolean, so an absent validNumber stays null rather than
            // becoming false.
            this.validNumber = validNumber;
        }

        /**
         * Returns the boolean, if the inserted number is valid.
         *
         * @return the boolean
         */
        public boolean isValidNumber() {
            // An absent validNumber is reported as false. Read the field directly to tell an
            // absent value from false.
            return Boolean.TRUE.equals(validNumber);
        }

        @Override
        public String toString() {
            return "Data{" +
                    "validNumber=" + validNumber +
                    '}';
        }
    }
}
