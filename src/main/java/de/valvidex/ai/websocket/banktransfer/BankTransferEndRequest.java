/*
 * Models the client message that closes a bank transfer step. Jackson builds it from the JSON
 * fields id, token, state and data, and ignores unknown keys. The constructor fixes the command to
 * BANKTRANSFER_END and takes the version from Version, so neither comes from the JSON. The nested
 * Data payload carries only whether the payment succeeded.
 */
package de.valvidex.ai.websocket.banktransfer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BankTransferEndRequest extends WebSocketRequest<BankTransferEndRequest.Data> {
    /**
     * The superclass takes token, data and state in that order, which differs from the order of
     * this constructor's parameters.
     */
    @JsonCreator
    public BankTransferEndRequest(@JsonProperty(value = "id") int id,
                                  @JsonProperty(value = "token") String token,
                                  @JsonProperty(value = "state") SessionState state,
                                  @JsonProperty(value = "data") BankTransferEndRequest.Data data) {
        super(id, Command.BANKTRANSFER_END, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * Boxed, so a missing or null paymentSuccessful stays null rather than defaulting to
         * false.
         */
        @JsonProperty(value = "paymentSuccessful")
        public final Boolean paymentSuccessful;

        @Override
        public String toString() {
            return "Data{" +
				    "paymentSuccessful=" + paymentSuccessful +
				    '}';
        }

        @JsonCreator
        public Data(@JsonProperty(value = "paymentSuccessful") Boolean paymentSuccessful) {
            this.paymentSuccessful = paymentSuccessful;
        }

        public Boolean getPaymentSuccessful() {
            return paymentSuccessful;
        }
    }

}
