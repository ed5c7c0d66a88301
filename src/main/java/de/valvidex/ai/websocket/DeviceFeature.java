package de.valvidex.ai.websocket;

/**
 * A device capability a StartRequest reports.
 */
public enum DeviceFeature {
    NFC
}
