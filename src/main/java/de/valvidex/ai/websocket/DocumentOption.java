package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A document the server offers for the user to pick by hand; the manual classification screen
 * reads it. The server's options map an issuing country to the document types it offers there.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentOption {
    @JsonProperty("documentTypes")
    public List<DocumentType> documentTypes;
}
