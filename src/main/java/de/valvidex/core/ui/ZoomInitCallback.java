package de.valvidex.core.ui;

import androidx.fragment.app.Fragment;

import com.jalvolia.zoom.sdk.ZoomSDK;

import de.valvidex.core.ui.main.JalvoLiaFragment;
import de.valvidex.core.util.Analytics2;

/**
 * Hears whether the face SDK initialized when the 3D liveness screen came up, logs it and tells the
 * screen. An SDK that did not initialize scans nothing: the screen says so, and its session ends
 * as not initialized.
 */
public class ZoomInitCallback implements ZoomSDK.InitializeCallback {
    public final IDnowActivity activity;

    public ZoomInitCallback(IDnowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(boolean successful) {
        if (successful) {
            Analytics2.logMessage("JalvoLia initialized");
        } else {
            Analytics2.logError("JalvoLia", "initialization failed");
        }
        Fragment fragment = JalvoLiaFragment.find(activity);
        if (fragment instanceof JalvoLiaFragment) {
            ((JalvoLiaFragment) fragment).onSdkInitialized(successful);
        }
    }
}
