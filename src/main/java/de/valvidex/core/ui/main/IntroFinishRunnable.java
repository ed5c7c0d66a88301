package de.valvidex.core.ui.main;

import android.view.View;
import android.view.animation.AnimationUtils;

import de.valvidex.core.util.Analytics2;
import de.valvidex.render.AnimRes;

/**
 * Runs once every intro step is shown: the continue button comes in.
 */
public class IntroFinishRunnable implements Runnable {

    public final IntroductionFragment fragment;

    public IntroFinishRunnable(IntroductionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The post can fire after the fragment is detached.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.continueButton.setVisibility(View.VISIBLE);
        fragment.continueButton.startAnimation(AnimationUtils.loadAnimation(fragment.getContext(), AnimRes.enterAnimation));
        Analytics2.logEvent("Intro steps shown");
    }
}
