package de.valvidex.ai.websocket.core;

/**
 * Marks the data part of a request or response.
 */
public interface DataPayload {
}
