package de.valvidex.sdk;

/**
 * The local video's capture size and frame rate. All three at 0 means no video configuration is
 * set, and the local media falls back to its default.
 */
public class Config {
    public static int VIDEO_CONFIG_WIDTH = 0;
    public static int VIDEO_CONFIG_HEIGHT = 0;
    public static int VIDEO_CONFIG_FRAME_RATE = 0;
}
