package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One field the server read from the document: its type key and the text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OcrResult {

    @JsonProperty(value = "fieldType")
    public String fieldType;

    @JsonProperty(value = "plainText")
    public String plainText;

    public String getFieldType() {
        return fieldType;
    }

    public String getPlainText() {
        return plainText;
    }
}
