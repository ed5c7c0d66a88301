package de.valvidex.core.util;

/**
 * Stand-in for the SDK's environment set-up, whose work no file of the tree shows: its callers
 * (WebSocketClient, ServiceDataManager, CaptureController's two stabilizers) only call init, then
 * apply or start, and read nothing back. It records which of its steps ran, and nothing else.
 */
public class EnvironmentSetup {

    public boolean initialized;
    public boolean applied;
    public boolean started;

    public void init() {
        initialized = true;
    }

    public void apply() {
        applied = initialized;
    }

    public void start() {
        started = initialized;
    }
}
