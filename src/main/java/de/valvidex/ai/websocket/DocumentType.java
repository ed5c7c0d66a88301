package de.valvidex.ai.websocket;

/**
 * The kind of document the user picked or the server classified.
 */
public enum DocumentType {
    IDCARD,
    IDCARD_PAPER,
    DRIVERS_LICENSE_PAPER,
    RESIDENCE_PERMIT_PAPER
}
