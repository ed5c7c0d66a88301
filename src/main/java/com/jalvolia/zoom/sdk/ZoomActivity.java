package com.jalvolia.zoom.sdk;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The activity that shows the SDK's screens (ZoomBaseFragment). The back button cancels the
 * screen that shows.
 */
public class ZoomActivity extends FragmentActivity {

    /** Ends the screens: completed when the user went through them, else cancelled. */
    public void exit(boolean completed) {
        setResult(completed ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    /** The user goes on from the screen that shows. */
    public void proceed() {
        exit(true);
    }

    @Override
    public void onBackPressed() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ZoomBaseFragment && fragment.isVisible()) {
                ((ZoomBaseFragment) fragment).cancelAndExit();
                return;
            }
        }
        super.onBackPressed();
    }
}
