// The app's own build configuration, which the Android build would generate for package de.tipico.games.
// The values are those the code states where it inlines them (version 2.0.0, code 200222).
package de.tipico.games;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "de.tipico.games";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 200222;
    public static final String VERSION_NAME = "2.0.0";
}
