package de.valvidex.core.ui.main;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;

/**
 * The e-signing step ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS: the approval screen of
 * SigningDataFragment, whose two approvals enable the button that asks for the SMS code.
 */
public class SigningConsentFragment extends SigningDataFragment {

    public static void show(BaseActivity activity) {
        UiHelper.openFragment(activity, SigningConsentFragment.class, null);
    }

    public static void hide(BaseActivity activity) {
        UiHelper.hideFragment(activity, SigningConsentFragment.class);
    }
}
