package de.valvidex.ai.websocket;

/**
 * The client platform a StartRequest reports.
 */
public enum Platform {
    ANDROID_IDNOW,
    ANDROID_SDK
}
