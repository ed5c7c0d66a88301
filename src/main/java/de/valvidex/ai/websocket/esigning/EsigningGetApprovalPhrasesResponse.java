/*
 * Carries the server's reply listing the approval phrases and documents the user must confirm, and
 * is read from JSON through the outer constructor. The payload uses no creator, so Jackson builds
 * it with its default constructor and fills it from public fields or setters. Bean Validation
 * annotations on the payload only take effect when a validator checks the object; @Valid passes
 * that check down into the nested lists and map values.
 */
package de.valvidex.ai.websocket.esigning;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.SwiftType;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * The mobile application will receive a list of all phrases and documents, which have to be confirmed by the user.
 * <p>
 * Location: Approval phrases list
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsigningGetApprovalPhrasesResponse extends
        WebSocketResponse<EsigningGetApprovalPhrasesResponse.Data> {

    /**
     * Creates a new EsigningGetApprovalPhrasesResponse instance.
     *
     * @param id        the id
     * @param token     the token
     * @param nextState the next state
     * @param data      the data payload
     */
    public EsigningGetApprovalPhrasesResponse(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("next_state") SessionState nextState, @JsonProperty("data") Data data) {
        // The JSON key next_state feeds the parent's state argument, and the command is always
        // ESIGNING_GET_APPROVAL_PHRASES whatever the JSON says.
        super(id, Command.ESIGNING_GET_APPROVAL_PHRASES, Version.getCurrent(), token, data, nextState);
    }

    /**
     * The payload.
     */
    public static class Data implements DataPayload {
        @SwiftType(type = "[ApprovalPhrase]")
        @Valid
        @NotNull
        public List<Data.ApprovalPhrase> approvalPhrases;
        /**
         * As with the phrases, an empty document list passes, while a missing one or any document
         * with a null name or content fails validation.
         */
        @SwiftType(type = "[Document]")
        @Valid
        @NotNull
        public List<Data.Document> documents;

        public List<Data.ApprovalPhrase> getApprovalPhrases() {
            return this.approvalPhrases;
        }

        public List<Data.Document> getDocuments() {
            return this.documents;
        }

        /**
         * The given list is stored by reference, so later changes to it by the caller show through
         * this payload.
         */
        public void setApprovalPhrases(List<Data.ApprovalPhrase> approvalPhrases) {
            this.approvalPhrases = approvalPhrases;
        }

        public void setDocuments(List<Data.Document> documents) {
            this.documents = documents;
        }

        /**
         * Both fields are required when validated; the content travels as a Base64 string, and the
         * name goes with that content.
         */
        public static class Document {
            @NotNull
            public String binaryBase64Content;
            @NotNull
            public String name;

            public String getBinaryBase64Content() {
                return this.binaryBase64Content;
            }

            public String getName() {
                return this.name;
            }

            public void setBinaryBase64Content(String binaryBase64Content) {
                this.binaryBase64Content = binaryBase64Content;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Only name and translationKey are required. The links map may be null, but when present
         * each of its values is validated as an ApprovalLink.
         */
        public static class ApprovalPhrase {
            @Valid
            public Map<String, Data.ApprovalLink> links;
            @NotNull
            public String name;
            /**
             * Optional text, unlike translationKey, which must be present.
             */
            public String translatedText;
            @NotNull
            public String translationKey;

            public Map<String, Data.ApprovalLink> getLinks() {
                return this.links;
            }

            public String getName() {
                return this.name;
            }

            public String getTranslatedText() {
                return this.translatedText;
            }

            public String getTranslationKey() {
                return this.translationKey;
            }

            public void setLinks(Map<String, Data.ApprovalLink> links) {
                this.links = links;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setTranslatedText(String translatedText) {
                this.translatedText = translatedText;
            }

            public void setTranslationKey(String translationKey) {
                this.translationKey = translationKey;
            }
        }

        /**
         * Only translationKey is required, so a link may carry a link string, Base64 content, both
         * or neither and still pass validation.
         */
        public static class ApprovalLink {
            public String binaryBase64Content;
            public String link;
            public String translatedText;
            @NotNull
            public String translationKey;

            public String getBinaryBase64Content() {
                return this.binaryBase64Content;
            }

            public String getLink() {
                return this.link;
            }

            public String getTranslatedText() {
                return this.translatedText;
            }

            public String getTranslationKey() {
                return this.translationKey;
            }

            public void setBinaryBase64Content(String binaryBase64Content) {
                this.binaryBase64Content = binaryBase64Content;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public void setTranslatedText(String translatedText) {
                this.translatedText = translatedText;
            }

            public void setTranslationKey(String translationKey) {
                this.translationKey = translationKey;
            }
        }
    }
}
