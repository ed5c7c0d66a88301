package de.valvidex.core.ui.main;

import android.view.View;

/**
 * Shows or hides the scan screen's progress bar on the main thread.
 */
public class SetProgressVisibilityTask implements Runnable {

    public final ScanInstructionFragment fragment;
    public final boolean visible;

    public SetProgressVisibilityTask(ScanInstructionFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
