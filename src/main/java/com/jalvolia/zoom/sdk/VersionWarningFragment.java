/*
 * Shows a warning screen with a logo, a title, a message and a version label, and keeps the action
 * button disabled until a seven-second timer ends. The timer is held in a field so that pausing
 * the fragment or leaving through cancelAndExit can stop it. Proceeding and exiting are both
 * handed to the hosting ZoomActivity.
 */
package com.jalvolia.zoom.sdk;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.core.content.ContextCompat;

public final class VersionWarningFragment extends ZoomBaseFragment {
    /**
     * Set only by showVersionWarning; null means no countdown is pending.
     */
    public CountDownTimer countDownTimer = null;
    @Override
    public final void onCreate(Bundle savedInstanceStateBundle) {
        super.onCreate(savedInstanceStateBundle);
    }

    @Override
    public final void onLayoutReady() {

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cancelling here stops onFinish from changing the button after the fragment has paused.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public final void cancelAndExit() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        // getActivity returns null once the fragment is detached, so the exit call is skipped in
        // that case.
        ZoomActivity zoomActivityInstance = (ZoomActivity)getActivity();
        if (zoomActivityInstance != null) {
            zoomActivityInstance.exit(false);
        }
    }

    @Override
    public final void onProceed() {
        ZoomActivity zoomActivityInstance = (ZoomActivity)getActivity();
        if (zoomActivityInstance != null) {
            zoomActivityInstance.proceed();
        }
    }

    @Override
    public final void showVersionWarning() {
        logoView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.zoom_logo_big));
        logoView.setVisibility(View.VISIBLE);
        titleView.setText("Version Warning");
        showMessage("You are using an outdated version of ZoOm in a non-production App.\n\nPlease let the application owner know that this application needs to be upgraded.");
        versionView.setVisibility(View.VISIBLE);
        versionView.setText("v8.11.0");
        // setLetterSpacing is only available from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            titleView.setLetterSpacing(0.05f);
        }

        actionButton.setText("One Moment");
        actionButton.setEnabled(false);

        // Keep the button disabled for a few seconds before letting the user continue
        countDownTimer = new CountDownTimer(7000, 1000) {
            // Ticks arrive every 1000 ms and do nothing, so only onFinish, 7000 ms after start,
            // changes the label and enables the button.
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                actionButton.setText("I'll Let Them Know");
                actionButton.setEnabled(true);
            }
        }.start();
    }
}
