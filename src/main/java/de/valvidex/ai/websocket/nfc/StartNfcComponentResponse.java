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
 * This step initiates the NFC mobile component. Based on the response, the mobile component is initiated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartNfcComponentResponse extends WebSocketResponse<StartNfcComponentResponse.Data> {

    /**
     * Creates a new StartNfcComponentResponse instance.
     *
     * @param id        the id
     * @param token     the token
     * @param nextState the next state
     * @param data      the data payload
     */
    @JsonCreator
    public StartNfcComponentResponse(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("next_state") SessionState nextState, @JsonProperty("data") Data data) {
        // The command is always START_NFC_COMPONENT. The state is read from next_state.
        super(id, Command.START_NFC_COMPONENT, Version.getCurrent(), token, data, nextState);
    }

    /**
     * The payload.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * the id document type e.g. PASSPORT_A
         */
        @JsonProperty(value = "document_type")
        public final String documentType;
        /**
         * the id document number
         */
        @JsonProperty(value = "document_number")
        public final String documentNumber;
        /**
         * the birthday
         */
        @JsonProperty(value = "birthday")
        public final String birthday;
        /**
         * the expiry date
         */
        @JsonProperty(value = "expiry_date")
        public final String expiryDate;
        /**
         * the MRZ code
         */
        @JsonProperty(value = "document_code")
        public final String documentCode;
        /**
         * the issuing country e.g. USA
         */
        @JsonProperty(value = "issuing_country")
        public final String issuingCountry;
        /**
         * the oauth token
         */
        @JsonProperty(value = "oauth_token")
        public final String oauthToken;

        /**
         * Creates a new Data instance.
         *
         * @param documentType the id document type e.g. PASSPORT_A
         * @param documentNumber the id document number
         * @param birthday the birthday
         * @param expiryDate the expiry date
         * @param documentCode the MRZ code
         * @param issuingCountry the issuing country e.g. USA
         * @param oauthToken the oauth token
         */
        @JsonCreator
        public Data(@JsonProperty(value = "document_type") String documentType, @JsonProperty(value = "document_number") String documentNumber, @JsonProperty(value = "birthday") String birthday, @JsonProperty(value = "expiry_date") String expiryDate, @JsonProperty(value = "document_code") String documentCode, @JsonProperty(value = "issuing_country") String issuingCountry, @JsonProperty(value = "oauth_token") String oauthToken) {
            // There are seven String parameters in a row, so swapping two in a Java call still
            // compiles. Keep the order document_type, document_number, birthday, expiry_date,
            // document_code, issuing_country, oauth_token. JSON binds by key name, and these keys
            // are snake_case unlike the other payloads, so renaming a field must keep its
            // JsonProperty value. Dates stay strings; no format is parsed or checked.
            this.documentType = documentType;
            this.documentNumber = documentNumber;
            this.birthday = birthday;
            this.expiryDate = expiryDate;
            this.documentCode = documentCode;
            this.issuingCountry = issuingCountry;
            this.oauthToken = oauthToken;
        }

        /**
         * Returns the birthday.
         *
         * @return the birthday
         */
        public String getBirthday() {
            return birthday;
        }

        /**
         * Returns the MRZ code.
         *
         * @return the document code
         */
        public String getDocumentCode() {
            return documentCode;
        }

        /**
         * Returns the document number.
         *
         * @return the document number
         *
         */
        public String getDocumentNumber() {
            return documentNumber;
        }

        /**
         * Returns the id document type.
         *
         * @return the id document type e.g. PASSPORT_A
         */
        public String getDocumentType() {
            return documentType;
        }

        /**
         * Returns the expiry date.
         *
         * @return the expiry date
         */
        public String getExpiryDate() {
            return expiryDate;
        }

        /**
         * Returns the issuing country.
         *
         * @return the issuing country e.g. USA
         */
        public String getIssuingCountry() {
            return issuingCountry;
        }

        /**
         * Returns the oauth token.
         *
         * @return the oauth token
         */
        public String getOauthToken() {
            return oauthToken;
        }

        @Override
        public String toString() {
            // Lists oauthToken before documentCode and issuingCountry, which is not the
            // constructor order.
            return "Data{" +
                    "documentType='" + documentType + '\'' +
                    ", documentNumber='" + documentNumber + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", expiryDate='" + expiryDate + '\'' +
                    ", oauthToken='" + oauthToken + '\'' +
                    ", documentCode='" + documentCode + '\'' +
                    ", issuingCountry='" + issuingCountry + '\'' +
                    '}';
        }
    }
}
