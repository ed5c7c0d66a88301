/*
 * Holds one submitted value for SaveDocumentDataRequest.Data.inputs; it has no getters, so Jackson
 * writes and reads it only through the annotated public final fields.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One value the user entered for a document field, under the field's type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInputResult {

    @JsonProperty(value = "fieldType")
    public final String fieldType;
    @JsonProperty(value = "value")
    public final String value;

    /**
     * Both values are stored unchanged, and either may be null.
     */
    @JsonCreator
    public UserInputResult(@JsonProperty(value = "fieldType") String fieldType, @JsonProperty(value = "value") String value) {
        this.fieldType = fieldType;
        this.value = value;
    }
}
