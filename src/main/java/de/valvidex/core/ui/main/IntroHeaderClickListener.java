package de.valvidex.core.ui.main;

import android.view.View;

/**
 * Takes taps on the intro's header, so that they do not reach the camera preview under the intro
 * (whose touches focus the camera).
 */
public class IntroHeaderClickListener implements View.OnClickListener {

    public final IntroductionFragment fragment;

    public IntroHeaderClickListener(IntroductionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Consumed: the header has no action of its own.
    }
}
