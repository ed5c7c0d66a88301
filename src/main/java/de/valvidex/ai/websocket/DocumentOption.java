package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A document the server offers for the user to pick by hand; the manual classification screen
 * reads it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentOption {
}
