/*
 * Resumes a paused session from a posted task. Only when the host is an IDnowActivity and the
 * static showing flag of FaceVerificationDialog is set does it clear the paused flag, re-enable
 * the camera and record the resume time. It then shows the face dialog once if the activity asked
 * for it, and either handles an expired session timeout or restores the pending state.
 */
package de.valvidex.core.ui.main;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;

public class ResumeActivityRunnable implements Runnable {

    public final FaceVerificationDialog fragment;

    public ResumeActivityRunnable(FaceVerificationDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof IDnowActivity && FaceVerificationDialog.showing) {
            IDnowActivity idnowActivity = (IDnowActivity) activity;
            idnowActivity.sessionPaused = false;
            idnowActivity.cameraController.setEnabled(true);
            // The resume time is recorded before hasExpired is checked below.
            idnowActivity.sessionTimeout.resumedAt = System.currentTimeMillis();
            if (idnowActivity.showFaceDialogOnResume) {
                FaceVerificationDialog.show(idnowActivity);
                idnowActivity.showFaceDialogOnResume = false;
            }
            if (idnowActivity.sessionTimeout.hasExpired()) {
                idnowActivity.sessionTimeout.handleExpiry(false);
            } else {
                // stateRestored is set before restoreState runs with the pending state.
                idnowActivity.stateRestored = true;
                idnowActivity.restoreState(idnowActivity.pendingState);
            }
        }
    }

}
