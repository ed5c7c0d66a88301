package de.valvidex.core.ui.main;

import android.app.Activity;

import de.valvidex.core.ui.IDnowActivity;

/**
 * The navigation of the SDK's screens that have no handler of their own: a status screen's action
 * button continues with the ident screen's current state, and a toolbar's close acts as the back
 * key (on the ident screen: the abort dialog, or closing an open document).
 */
public class NavigationHelper {

    public static void performAction(IDnowActivity activity) {
        activity.onContinueClicked(activity.nextState);
    }

    public static void navigateBack(Activity activity) {
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
