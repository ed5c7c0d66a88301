/*
 * Closes the rating screen when the view this listener is attached to is tapped.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.IDnowActivity;

public class ResultNavigationListener implements View.OnClickListener {

    public final RatingFragment hostFragment;

    public ResultNavigationListener(RatingFragment fragment) {
        hostFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String tag = RatingFragment.fragmentTag;
        IDnowActivity activity = (IDnowActivity) hostFragment.getActivity();
        // getActivity returns null once the fragment is detached, so a late tap does nothing
        // instead of trying to hide the fragment.
        if (activity != null) {
            UiHelper.hideFragment(activity, RatingFragment.class);
        }
    }
}
