package de.valvidex.core.network;

/**
 * The session's connection as the steps and screens hold it; WebSocketClient is the one that
 * sends.
 */
public interface NetworkCallback {
}
