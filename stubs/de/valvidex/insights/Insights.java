package de.valvidex.insights;

import android.content.res.Configuration;
import android.util.Log;

/**
 * Stand-in for the ident maker's session insights library (not served by any registry): the
 * ident screen hands it the screen's configuration changes while the SDK's log is on. It keeps the
 * orientation it was last told and writes each change to the device log; it sends nothing.
 */
public final class Insights {

    private static final Insights INSTANCE = new Insights();

    public int orientation = Configuration.ORIENTATION_UNDEFINED;

    private Insights() {
    }

    public static Insights sharedInstance() {
        return INSTANCE;
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (configuration.orientation != orientation) {
            orientation = configuration.orientation;
            Log.i("Insights", "orientation " + orientation);
        }
    }
}
