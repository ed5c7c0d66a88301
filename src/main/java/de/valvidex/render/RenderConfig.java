package de.valvidex.render;

/**
 * Switches of the capture: every frame goes to the caches (enabled), the tracker without native
 * code is used (fakeTrackerEnabled), and the test UI presenter is loaded (testUiEnabled). All are
 * off in the SDK as shipped.
 */
public final class RenderConfig {

    public static boolean enabled;
    public static boolean fakeTrackerEnabled;
    public static boolean testUiEnabled;

    private RenderConfig() {
    }
}
