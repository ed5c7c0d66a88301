package de.valvidex.core.ui.main;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;

/**
 * The e-signing step ESIGNING_ENTER_OTP: the code screen of SignCodeFragment, which sends the
 * code from the SMS (or asks for a new one) and is hidden when the server has answered.
 */
public class SigningResultFragment extends SignCodeFragment {

    public static void show(BaseActivity activity) {
        UiHelper.openFragment(activity, SigningResultFragment.class, null);
    }

    public static void hide(BaseActivity activity) {
        UiHelper.hideFragment(activity, SigningResultFragment.class);
    }
}
