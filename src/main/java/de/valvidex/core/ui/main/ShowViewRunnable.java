/*
 * Deferred task that fades in the intro fragment's ready button with the view_enter animation. It
 * returns without acting when the fragment has no activity or no view by the time it runs, since
 * readyButton belongs to that view.
 */
package de.valvidex.core.ui.main;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.render.AnimRes;

public class ShowViewRunnable implements Runnable {

    public final IntroFragment fragment;

    public ShowViewRunnable(IntroFragment f) {
        this.fragment = f;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }

        if (fragment.getView() == null) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(IDnowOrchestrator.context, AnimRes.view_enter);
        fragment.readyButton.startAnimation(animation);
        fragment.readyButton.setVisibility(View.VISIBLE);
    }
}
