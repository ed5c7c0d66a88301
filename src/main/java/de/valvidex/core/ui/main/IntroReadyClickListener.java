package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics2;

public class IntroReadyClickListener implements android.view.View.OnClickListener {

    public final IntroductionFragment fragment;

    public IntroReadyClickListener(IntroductionFragment introFragment) {
        this.fragment = introFragment;
    }

    @Override
    public void onClick(View v) {
        // A detached fragment has a null activity, and instanceof then fails. The click does
        // nothing and logs nothing.
        androidx.fragment.app.FragmentActivity activity = fragment.getActivity();
        if (activity instanceof IDnowActivity) {
            Analytics2.logEvent("Intro_Ready Button");
            ((IDnowActivity) activity).startIdentFlow();
        }
    }
}
