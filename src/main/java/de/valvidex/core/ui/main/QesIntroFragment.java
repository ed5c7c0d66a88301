package de.valvidex.core.ui.main;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;

/**
 * The intro of a QES flow (a session with a flowType): the "Get ready" steps of
 * IntroductionFragment, whose ready button starts the ident flow, which hides this intro again.
 */
public class QesIntroFragment extends IntroductionFragment {

    public static void show(BaseActivity activity) {
        UiHelper.openFragment(activity, QesIntroFragment.class, null);
    }

    public static void hide(BaseActivity activity) {
        UiHelper.hideFragment(activity, QesIntroFragment.class);
    }
}
