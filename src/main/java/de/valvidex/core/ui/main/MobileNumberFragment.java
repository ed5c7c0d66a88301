package de.valvidex.core.ui.main;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;

/**
 * The e-signing step ESIGNING_INPUT_MOBILE_NUMBER: the phone number screen of
 * ConfirmNumberFragment (country picker, number, confirm dialog).
 */
public class MobileNumberFragment extends ConfirmNumberFragment {

    public static void show(BaseActivity activity) {
        UiHelper.openFragment(activity, MobileNumberFragment.class, null);
    }

    public static void hide(BaseActivity activity) {
        UiHelper.hideFragment(activity, MobileNumberFragment.class);
    }
}
