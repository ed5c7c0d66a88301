/*
 * Reads the server's CLASSIFICATION answer. Jackson builds it through the annotated constructor,
 * which fixes the command and the current version. Jackson then fills the public fields of Data by
 * name: a list of candidate classes with their probabilities, and a map of document options keyed
 * by string. A field that is absent from the JSON stays null, so either getter can return null.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * The server's answer to the command CLASSIFICATION. Its data carries the classes the document may belong to and the documents the user may pick; unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClassificationResponse extends WebSocketResponse<ClassificationResponse.Data> {

    /**
     * The server's state arrives under the name next_state, while requests send theirs as state.
     */
    @JsonCreator
    public ClassificationResponse(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("next_state") SessionState nextState, @JsonProperty("data") Data data) {
        super(id, Command.CLASSIFICATION, Version.getCurrent(), token, data, nextState);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        /**
         * The list keeps the order of the JSON array; nothing here sorts it by probability.
         */
        @JsonProperty(value = "classifications")
        public List<Classification> classifications;

        /**
         * Per DocumentOption's doc, each key is an issuing country and its value lists the
         * document types offered there.
         */
        @JsonProperty(value = "documentOptions")
        public Map<String, DocumentOption> documentOptions;

        public List<Classification> getClassifications() {
            return classifications;
        }

        public Map<String, DocumentOption> getDocumentOptions() {
            return documentOptions;
        }
    }

    /**
     * One class the document may belong to, with its probability.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Classification {

        @JsonProperty(value = "classification")
        public String classification;

        /**
         * A primitive double, so a JSON entry with no probability leaves it at 0.0 rather than
         * null.
         */
        @JsonProperty(value = "probability")
        public double probability;

        public String getClassification() {
            return classification;
        }

        public double getProbability() {
            return probability;
        }

        @Override
        public String toString() {
            // A class A with probability 0.93 gives "A (0.93)"; a missing class name prints as
            // "null (0.0)" when the probability is also absent.
            return classification + " (" + probability + ")";
        }
    }
}
