package de.valvidex.core.network;

/**
 * A screen that reacts when the device loses its network and when it has it again.
 */
public interface ConnectionListener {

    default void onConnectionLost() {
    }

    default void onConnectionRestored() {
    }
}
