/*
 * Click handler for the introduction screen's cancel control: when the fragment is attached to a
 * host activity of the expected type, it logs the intro-cancel event and opens the abort dialog;
 * otherwise the click is ignored.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics2;

public class IntroCancelClickListener implements View.OnClickListener {

    public final IntroductionFragment fragment;

    public IntroCancelClickListener(IntroductionFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity fragmentActivity = fragment.getActivity();
        if (fragmentActivity instanceof IDnowActivity) {
            Analytics2.logEvent("Intro_Cancel Button");
            IDnowActivity activity = (IDnowActivity) fragmentActivity;
            AbortDialogFragment.show(activity);
        }
    }
}
