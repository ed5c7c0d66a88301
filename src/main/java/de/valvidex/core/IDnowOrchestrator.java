package de.valvidex.core;

/**
 * Holds what the SDK's parts share during an ident. Only the configuration is built here: the
 * session flow that the rest of the orchestrator drives (start-up callbacks, WebSocket session,
 * capture and screens) is not part of this build.
 */
public class IDnowOrchestrator {

    /**
     * The host's configuration, set by IDnowSDK.initialize; the REST and WebSocket URLs are
     * resolved from it.
     */
    public static IDnowConfig config;
}
